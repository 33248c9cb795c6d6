/*
 * View click listener that holds its GodAlertActivity; every click moves the display back to the
 * previous hero.
 */
package com.draderel.godalert;

import android.view.View;

final class PreviousHeroClickListener implements View.OnClickListener {
    final GodAlertActivity activity;

    PreviousHeroClickListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Shows the previous hero; the view is not passed.
        activity.showPreviousHero();
    }
}
