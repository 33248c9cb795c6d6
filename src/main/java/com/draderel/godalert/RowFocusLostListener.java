package com.draderel.godalert;

import android.view.View;

/**
 * Same confirmGodNameEdit() path as ConfirmGodNameEditListener, but triggered when a view loses
 * focus instead of by a click.
 */
class RowFocusLostListener implements View.OnFocusChangeListener {
  final Preferences preferences;

  RowFocusLostListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  // Hands the view over to Preferences.confirmGodNameEdit() when it loses focus.
  @Override
  public final void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) {
      Preferences.confirmGodNameEdit(v);
    }
  }
}
