/*
 * Dialog button listener for view dialogs; it closes the dialog it is attached to and leaves the
 * activity it holds untouched.
 */
package com.draderel.godalert;

import android.content.DialogInterface;

final class ViewDialogDismissListener implements DialogInterface.OnClickListener {
    final GodAlertActivity activity;

    ViewDialogDismissListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismisses only the dialog that was clicked; which button was pressed is ignored.
        dialog.dismiss();
    }
}
