package com.draderel.godalert;

import android.preference.Preference;

/**
 * Forwards the click to the static Preferences.showExpiredDialog(); returning true marks the click
 * as handled.
 */
class ExportPrefsClickListener implements Preference.OnPreferenceClickListener {
  final Preferences preferences;

  ExportPrefsClickListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onPreferenceClick()
   *
   * Called when the user clicks the "Export Preferences" preference.
   */
  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    Preferences.showExpiredDialog(preferences);
    return (true);
  }
}
