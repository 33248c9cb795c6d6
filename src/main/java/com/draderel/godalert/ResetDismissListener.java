package com.draderel.godalert;

import android.content.DialogInterface;

final class ResetDismissListener implements DialogInterface.OnClickListener {
    final GodAlertActivity activity;

    ResetDismissListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The reset runs before dismissal, so the dialog is still showing while it runs.
        activity.saveCoolDowns();
        dialog.dismiss();
    }

}
