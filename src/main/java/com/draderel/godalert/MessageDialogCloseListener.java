/*
 * Dialog button listener for message dialogs; whichever button is pressed, the dialog closes and
 * nothing else in the activity changes.
 */
package com.draderel.godalert;

import android.content.DialogInterface;

final class MessageDialogCloseListener implements DialogInterface.OnClickListener {
    final GodAlertActivity activity;

    MessageDialogCloseListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Any button closes this dialog; the button index plays no part.
        dialog.dismiss();
    }
}
