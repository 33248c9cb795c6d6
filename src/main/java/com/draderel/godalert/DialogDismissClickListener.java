/*
 * Closes the activity's trophy window on click; trophyWindow must already be set on the activity
 * before any click arrives.
 */
package com.draderel.godalert;

import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final GodAlertActivity activity;

    DialogDismissClickListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.trophyWindow.dismiss();
    }
}
