package com.draderel.godalert;

import android.view.View;

class RefreshRunnable implements Runnable {
  final RefreshTimerTask timerTask;

  RefreshRunnable(final RefreshTimerTask timerTask) {
    this.timerTask = timerTask;
  }

  /*
   * Runs on the UI thread when the timer fires. Applies the cached data when
   * it may be used, otherwise shows the progress bar and starts a refresh
   * task.
   */
  @Override
  public final void run() {
    // skipRefresh lets one tick publish currentHero instead of loading; it is cleared either way, so the
    // next tick loads again unless it is set anew.
    if (!timerTask.activity.skipRefresh) {
      // show the progress bar and fire up the loading thread
      timerTask.activity.updateSpinner.setVisibility(View.VISIBLE);

      new CacheRefreshTask(timerTask.activity).execute(new Void[0]);
    } else {
      timerTask.activity.publishHero(timerTask.activity.currentHero);
    }
    // zap the flag, so the refresh can happen later
    timerTask.activity.skipRefresh = false;

  }
}
