package com.draderel.godalert;

import android.preference.Preference;

/**
 * Forwards the click to the static Preferences.showMonsterDialog(); returning true marks the click
 * as handled.
 */
class ResetPrefsClickListener implements Preference.OnPreferenceClickListener {
  final Preferences preferences;

  ResetPrefsClickListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: OnPreferenceClick()
   *
   * Called when the user clicks the "Reset Preferences" preference.
   */
  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    Preferences.showMonsterDialog(preferences);
    return (true);
  }
}
