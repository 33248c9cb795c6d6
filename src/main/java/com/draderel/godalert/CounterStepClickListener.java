/*
 * Applies a step button's signed delta to a countdown value kept as string tags on the linked time
 * view, then marks and redraws that view when the value changes.
 */
package com.draderel.godalert;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

final class CounterStepClickListener implements View.OnClickListener {
    final GodAlertActivity activity;

    CounterStepClickListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        TextView td = (TextView) v.getTag(R.string.CD_KEY_TIME);
        int data = Hero.parseIntSafe((String)td.getTag(R.string.CD_KEY_DATA));
        int delta = Hero.parseIntSafe((String)v.getTag(R.string.CD_KEY_DELTA));
        int max = Hero.parseIntSafe((String)td.getTag(R.string.CD_KEY_MAX));

        int newData = data + delta;
        // Clamp into 0..max; e.g. data 0 with delta -10 stays 0, so the update block below is
        // skipped.
        if (newData < 0) newData = 0;
        if (newData > max) newData = max;

        if (newData != data) {
            td.setTag(R.string.CD_KEY_DATA, "" + newData);
            td.setTag(R.string.CD_KEY_DIRTY, "1");
            td.setText(activity.formatCoolDown(newData));
            td.setTextColor(Color.RED);
        }
    }
}
