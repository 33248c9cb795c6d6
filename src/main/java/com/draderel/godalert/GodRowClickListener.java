/*
 * Click handler for a row view; the static Preferences.editGodName receives the clicked view
 * itself, not the Preferences instance held here.
 */
package com.draderel.godalert;

import android.view.View;

class GodRowClickListener implements View.OnClickListener {
  final Preferences preferences;

  GodRowClickListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  // Hands the clicked view over to Preferences.editGodName().
  @Override
  public final void onClick(View v) {
    Preferences.editGodName(v);
  }
}
