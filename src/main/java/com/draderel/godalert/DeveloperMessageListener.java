package com.draderel.godalert;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * Shows the stored developer message in a popup; the Preferences activity is both the dialog's
 * context and the source of its strings.
 */
class DeveloperMessageListener implements Preference.OnPreferenceClickListener {
  final Preferences preferences;

  DeveloperMessageListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: OnPreferenceClick()
   *
   * Called when the "developer message" preference is tapped. Shows the
   * stored message (or a "none" text when empty) in a popup with a dismiss
   * button.
   *
   * RETURNS: boolean always true
   */
  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    SharedPreferences localSharedPref = PreferenceManager.getDefaultSharedPreferences(preferences.getBaseContext());
    String message = localSharedPref.getString(preferences.getString(R.string.PrefDeveloperMessage), "");
    // A missing preference and an empty stored message both fall back to the "none" text.
    if (message.equals("")) {
      message = preferences.getString(R.string.DeveloperMessageNone);
    }
    AlertDialog.Builder alert = new AlertDialog.Builder(preferences);
    alert.setTitle(preferences.getBaseContext().getString(R.string.DeveloperMessageTitle));
    alert.setMessage(message);
    alert.setPositiveButton(R.string.DismissButton, new DismissDialogListener(preferences));
    alert.show();
    return (true);
  }
}
