/*
 * Click handler that opens the activity's options menu, letting any view it is attached to act as
 * a menu button.
 */
package com.draderel.godalert;

import android.view.View;

final class OptionsMenuClickListener implements View.OnClickListener {
    final GodAlertActivity activity;

    OptionsMenuClickListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.openOptionsMenu();
    }
}
