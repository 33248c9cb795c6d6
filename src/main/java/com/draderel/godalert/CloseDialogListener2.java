package com.draderel.godalert;

import android.content.DialogInterface;

final class CloseDialogListener2 implements DialogInterface.OnClickListener {
    final GodAlertActivity activity;

    CloseDialogListener2(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Any button closes this dialog; the button index plays no part.
        dialog.dismiss();
    }
}
