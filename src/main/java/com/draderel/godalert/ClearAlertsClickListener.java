package com.draderel.godalert;

import android.preference.Preference;

/**
 * Forwards the click to the static Preferences.reportError(); returning true marks the click as
 * handled.
 */
class ClearAlertsClickListener implements Preference.OnPreferenceClickListener {
  final Preferences preferences;

  ClearAlertsClickListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onPreferenceClick()
   *
   * Called when the user clicks the "Clear Alerts" preference.
   */
  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    Preferences.reportError(preferences);
    return (true);
  }
}
