/*
 * Splits one hero refresh across AsyncTask's threads. doInBackground refreshes
 * activity.currentHero off the UI thread, and onPostExecute, which runs on the UI thread, makes
 * the view changes.
 */
package com.draderel.godalert;

import android.os.AsyncTask;
import android.view.View;

/*
 * Refreshes the activity's current hero off the UI thread, for display only (journal rules, duel
 * times and the newspaper are GodService's), then hides the spinner and shows the hero.
 */
class CacheRefreshTask extends AsyncTask<Void, Void, Void> {
  final GodAlertActivity activity;

  CacheRefreshTask(final GodAlertActivity activity) {
    this.activity = activity;
  }

  @Override
  protected final Void doInBackground(Void... params) {
    activity.currentHero.refresh(activity, false);
    // No result is carried over, so onPostExecute reads currentHero from the activity again.
    return null;
  }

  @Override
  protected final void onPostExecute(Void result) {
    activity.updateSpinner.setVisibility(View.GONE);
    activity.publishHero(activity.currentHero);
  }
}
