package com.draderel.godalert;

import android.view.View;

final class TrophyWindowClickListener implements View.OnClickListener {
    final GodAlertActivity activity;

    TrophyWindowClickListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Calls reset directly; ResetDismissListener instead calls onResetConfirmed from a dialog
        // button.
        activity.showTrophyWindow();
    }
}
