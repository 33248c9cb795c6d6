/*
 * Registered as a preference click listener, it keeps the Preferences screen it was built with and
 * hands that screen to the static dialog opener on every click.
 */
package com.draderel.godalert;

import android.preference.Preference;

/**
 * Forwards the click to the static Preferences.showCityDialog(); returning true marks the click
 * as handled.
 */
class CityDialogClickListener implements Preference.OnPreferenceClickListener {
  /**
   * This screen is passed to showCityDialog on every click and is set once, in the constructor.
   */
  final Preferences preferences;

  CityDialogClickListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onPreferenceClick()
   *
   * Called when the user clicks the target city preference.
   */
  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    Preferences.showCityDialog(preferences);
    return (true);
  }
}
