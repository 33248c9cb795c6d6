package com.draderel.godalert;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final GodAlertActivity activity;

    DismissDialogListener2(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismisses only the dialog that was clicked; which button was pressed is ignored.
        dialog.dismiss();
    }
}
