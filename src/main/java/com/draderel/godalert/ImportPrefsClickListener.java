package com.draderel.godalert;

import android.preference.Preference;

/**
 * Forwards the click to the static Preferences.showSilentDialog(); returning true marks the click
 * as handled.
 */
class ImportPrefsClickListener implements Preference.OnPreferenceClickListener {
  final Preferences preferences;

  ImportPrefsClickListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: OnPreferenceClick()
   *
   * Called when the user clicks the "Import Preferences" preference.
   */
  @Override
  public final boolean onPreferenceClick(Preference preference) {
    Preferences.showSilentDialog(preferences);
    return (true);
  }
}
