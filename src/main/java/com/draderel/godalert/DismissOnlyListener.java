/*
 * Dialog button handler that dismisses the clicked dialog whichever button was pressed; the held
 * activity is never read.
 */
package com.draderel.godalert;

import android.content.DialogInterface;

final class DismissOnlyListener implements DialogInterface.OnClickListener {
    final GodAlertActivity activity;

    DismissOnlyListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
