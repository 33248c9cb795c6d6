/*
 * Adapts a view click into the activity's cool-down dialog, always calling the activity it was
 * built with.
 */
package com.draderel.godalert;

import android.view.View;

final class CoolDownClickListener implements View.OnClickListener {
    final GodAlertActivity activity;

    CoolDownClickListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Passes the click to the activity; the clicked view is not passed along.
        activity.showCoolDownDialog();
    }
}
