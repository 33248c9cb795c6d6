package com.draderel.godalert;

import android.view.View;

/**
 * Refresh button; focus moves to the list view, then the static Preferences.saveGodNames() does
 * the work.
 */
class RefreshGodListListener implements View.OnClickListener {
  final Preferences preferences;

  RefreshGodListListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: OnClick()
   *
   * The refresh list button was clicked.
   */
  @Override
  public final void onClick(final View view) {
    preferences.godNameView.requestFocus();
    Preferences.saveGodNames(preferences);
  }
}
