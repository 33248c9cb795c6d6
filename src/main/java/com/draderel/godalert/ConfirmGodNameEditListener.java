/*
 * Adapts a plain view click into the static god-name confirmation step, so any view can trigger
 * that step by registering this listener.
 */
package com.draderel.godalert;

import android.view.View;

/**
 * Passes the clicked view to the static Preferences.confirmGodNameEdit(); the held Preferences is not
 * consulted.
 */
class ConfirmGodNameEditListener implements View.OnClickListener {
  final Preferences preferences;

  ConfirmGodNameEditListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  // Hands the clicked view over to Preferences.confirmGodNameEdit().
  @Override
  public final void onClick(View v) {
    Preferences.confirmGodNameEdit(v);
  }
}
