/*
 * Preference click listener bound to one Preferences screen; a click passes that screen, not the
 * clicked Preference, to the static showMonsterDialog, which opens the dialog for it.
 */
package com.draderel.godalert;

import android.preference.Preference;

/**
 * Forwards the click to the static Preferences.showMonsterDialog(); returning true marks the click
 * as handled.
 */
class MonsterDialogClickListener implements Preference.OnPreferenceClickListener {
  final Preferences preferences;

  MonsterDialogClickListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: OnPreferenceClick()
   *
   * Called when the user clicks the "about monster alerts" preference.
   */
  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    Preferences.showMonsterDialog(preferences);
    return (true);
  }
}
