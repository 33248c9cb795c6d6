/*
 * Touch handler that sends each touch on the scrolling view to the activity's shared gesture
 * detector.
 */
package com.draderel.godalert;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
  final GodAlertActivity activity;

  ScrollTouchListener(final GodAlertActivity activity) {
    this.activity = activity;
  }

  // Pass touch events to the gesture detector.
  @Override
  public final boolean onTouch(final View view, final MotionEvent event) {
    // activity.gestureDetector must be assigned before the first touch arrives, or this call
    // throws a NullPointerException.
    return activity.gestureDetector.onTouchEvent(event);
  }
}
