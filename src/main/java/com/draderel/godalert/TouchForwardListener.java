/*
 * Touch handler that forwards every event on its view to the activity's gesture detector, the same
 * one other touch handlers use.
 */
package com.draderel.godalert;

import android.view.MotionEvent;
import android.view.View;

class TouchForwardListener implements View.OnTouchListener {
  final GodAlertActivity activity;

  TouchForwardListener(final GodAlertActivity activity) {
    this.activity = activity;
  }

  /*
   * FUNCTION: onTouch()
   *
   * Pass touch events to the gesture detector.
   */
  @Override
  public final boolean onTouch(final View view, final MotionEvent event) {
    // The detector's return value is passed straight back, deciding whether the view treats the
    // touch as consumed.
    return activity.gestureDetector.onTouchEvent(event);
  }
}
