/*
 * Holds the GodAlertActivity given at construction and passes it to the static openSettings on
 * each click, so one instance can serve several views of that activity.
 */
package com.draderel.godalert;

import android.view.View;

/**
 * Any click runs the static GodAlertActivity.openSettings(); which view was clicked makes no
 * difference.
 */
class SettingsClickListener implements View.OnClickListener {
  final GodAlertActivity activity;

  SettingsClickListener(final GodAlertActivity activity) {
    this.activity = activity;
  }

  /*
   * FUNCTION: onClick()
   *
   * Hands the click over to GodAlertActivity.openSettings().
   */
  @Override
  public final void onClick(View item) {
    GodAlertActivity.openSettings(activity);
  }
}
