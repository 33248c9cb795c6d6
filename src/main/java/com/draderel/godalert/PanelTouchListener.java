package com.draderel.godalert;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener implements View.OnTouchListener {
  // include local reference to the main class
  final GodAlertActivity activity;

  PanelTouchListener(final GodAlertActivity activity) {
    this.activity = activity;
  }

  /*
   * FUNCTION: onTouch()
   *
   * Pass touch events to the gesture detector.
   */
  @Override
  public final boolean onTouch(final View view, final MotionEvent event) {
    // Returning the detector's result lets unrecognised touches fall through to the panel's own
    // handling, while recognised gestures are consumed.
    return activity.gestureDetector.onTouchEvent(event);
  }
}
