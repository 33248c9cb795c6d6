package com.draderel.godalert;

import android.preference.Preference;

/**
 * Forwards the click to the static Preferences.showCityDialog(); returning true marks the click
 * as handled.
 */
class BackupPrefsClickListener implements Preference.OnPreferenceClickListener {
  final Preferences preferences;

  BackupPrefsClickListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onPreferenceClick()
   *
   * Called when the user clicks the "Backup Preferences" preference.
   */
  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    Preferences.showCityDialog(preferences);
    return (true);
  }
}
