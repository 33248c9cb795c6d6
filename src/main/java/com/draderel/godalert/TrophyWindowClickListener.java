/*
 * View click listener that holds its GodAlertActivity; each click asks that activity to open its
 * trophy window.
 */
package com.draderel.godalert;

import android.view.View;

final class TrophyWindowClickListener implements View.OnClickListener {
    final GodAlertActivity activity;

    TrophyWindowClickListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Shows the trophy popup; the clicked view is not passed along.
        activity.showTrophyWindow();
    }
}
