/*
 * Registered as a preference click listener, it keeps the Preferences screen it was built with and
 * hands that screen to the static expired-alerts dialog opener on every click.
 */
package com.draderel.godalert;

import android.preference.Preference;

/**
 * Forwards the click to the static Preferences.showExpiredDialog(); returning true marks the click
 * as handled.
 */
class ExpiredDialogClickListener implements Preference.OnPreferenceClickListener {
  /**
   * This screen is passed to showExpiredDialog on every click and is set once, in the constructor.
   */
  final Preferences preferences;

  ExpiredDialogClickListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onPreferenceClick()
   *
   * Called when the user clicks the "remove old alerts" preference.
   */
  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    Preferences.showExpiredDialog(preferences);
    return (true);
  }
}
