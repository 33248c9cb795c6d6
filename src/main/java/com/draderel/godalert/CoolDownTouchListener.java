/*
 * Feeds every touch on the view to the activity's shared gestureDetector, so gesture recognition
 * for that view happens in the activity's detector.
 */
package com.draderel.godalert;

import android.view.MotionEvent;
import android.view.View;

final class CoolDownTouchListener implements View.OnTouchListener {
    final GodAlertActivity activity;

    CoolDownTouchListener(GodAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Returning the detector's result marks the touch as consumed only when the detector
        // handled it.
        return activity.gestureDetector.onTouchEvent(event);
    }
}
