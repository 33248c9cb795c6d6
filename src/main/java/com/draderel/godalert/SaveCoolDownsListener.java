/*
 * Dialog button listener that hands the saving of cool-down settings to its GodAlertActivity; the
 * pressed button's index is never read, so every button saves.
 */
package com.draderel.godalert;

import android.content.DialogInterface;

final class SaveCoolDownsListener implements DialogInterface.OnClickListener {
    final GodAlertActivity activity;

    SaveCoolDownsListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The save runs before dismissal, so the dialog is still showing while it runs.
        activity.saveCoolDowns();
        dialog.dismiss();
    }

}
