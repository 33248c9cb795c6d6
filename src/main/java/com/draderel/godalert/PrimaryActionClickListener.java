package com.draderel.godalert;

import android.view.View;

final class PrimaryActionClickListener implements View.OnClickListener {
    final GodAlertActivity activity;

    PrimaryActionClickListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Passes the click to the activity's primary handler; the view is not passed.
        activity.showPreviousHero();
    }
}
