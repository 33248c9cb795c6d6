package com.draderel.godalert;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final GodAlertActivity activity;

    ActionClickListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Passes the click to the activity; the clicked view is not passed along.
        activity.showCoolDownDialog();
    }
}
