package com.draderel.godalert;

import android.view.View;

final class SecondaryActionClickListener implements View.OnClickListener {
    final GodAlertActivity activity;

    SecondaryActionClickListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Passes the click to the activity's secondary handler; the view is not passed.
        activity.showNextHero();
    }
}
