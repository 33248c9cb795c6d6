/*
 * Click listener for the save button of one Preferences screen. It reads that screen's godNameView
 * at click time, so the field must already be set when the button is first pressed.
 */
package com.draderel.godalert;

import android.view.View;

/**
 * Save button; focus moves to the list view, then the static Preferences.saveGodNames() does
 * the work.
 */
class SaveGodNamesListener implements View.OnClickListener {
  final Preferences preferences;

  SaveGodNamesListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: OnClick()
   *
   * The save button was clicked.
   */
  @Override
  public final void onClick(final View view) {
    preferences.godNameView.requestFocus();
    Preferences.saveGodNames(preferences);
  }
}
