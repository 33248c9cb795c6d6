package com.draderel.godalert;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
  final GodAlertActivity activity;

  RefreshTimerTask(final GodAlertActivity activity) {
    this.activity = activity;
  }

  /*
   * FUNCTION: run()
   *
   * Runs the refresh on the UI thread.
   *
   * RETURNS: nothing
   */
  @Override
  public final void run() {
    // Timer threads may not touch views, so each tick posts a new RefreshRunnable to the UI
    // thread.
    activity.runOnUiThread(new RefreshRunnable(this));
  }
}
