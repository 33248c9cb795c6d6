/*
 * Preference click listener bound to one Preferences screen; a click passes that screen, rather
 * than the clicked Preference, to the static showSilentDialog, and the listener keeps no other
 * state.
 */
package com.draderel.godalert;

import android.preference.Preference;

/**
 * Forwards the click to the static Preferences.showSilentDialog(); returning true marks the click
 * as handled.
 */
class SilentDialogClickListener implements Preference.OnPreferenceClickListener {
  final Preferences preferences;

  SilentDialogClickListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: OnPreferenceClick()
   *
   * Called when the user clicks the quiet time preference.
   */
  @Override
  public final boolean onPreferenceClick(Preference preference) {
    Preferences.showSilentDialog(preferences);
    return (true);
  }
}
