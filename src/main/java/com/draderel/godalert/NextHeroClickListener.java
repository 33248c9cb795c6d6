/*
 * View click listener that holds its GodAlertActivity; every click moves the display on to the
 * next hero.
 */
package com.draderel.godalert;

import android.view.View;

final class NextHeroClickListener implements View.OnClickListener {
    final GodAlertActivity activity;

    NextHeroClickListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Shows the next hero; the view is not passed.
        activity.showNextHero();
    }
}
