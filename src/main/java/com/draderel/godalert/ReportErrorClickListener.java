/*
 * Preference click listener bound to one Preferences screen; a click hands that screen, not the
 * clicked Preference, to the static reportError, so the report runs for the screen given at
 * construction.
 */
package com.draderel.godalert;

import android.preference.Preference;

/**
 * Forwards the click to the static Preferences.reportError(); returning true marks the click as
 * handled.
 */
class ReportErrorClickListener implements Preference.OnPreferenceClickListener {
  final Preferences preferences;

  ReportErrorClickListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onPreferenceClick()
   *
   * Called when the user clicks the "report a problem" preference.
   */
  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    Preferences.reportError(preferences);
    return (true);
  }
}
