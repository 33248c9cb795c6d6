package com.draderel.godalert;

import android.view.View;

class NotificationToggleListener implements View.OnClickListener {
  final Preferences preferences;

  NotificationToggleListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: OnClick()
   *
   * Shows or hides the silent options to match the toggle, unless compatibility
   * flag 512 is set.
   */
  @Override
  public final void onClick(View v) {
    // hasCompatibilityFlag returns false while any of its masked bits are set, so the toggle then
    // drives visibility; GONE also frees the layout space.
    if (!PhraseCache.hasCompatibilityFlag(preferences.getBaseContext(), 512)) {
      if (preferences.silentEnabledToggle.isChecked()) {
        preferences.silentOptionsLayout.setVisibility(View.VISIBLE);
      } else {
        preferences.silentOptionsLayout.setVisibility(View.GONE);
      }
    }
  }
}
