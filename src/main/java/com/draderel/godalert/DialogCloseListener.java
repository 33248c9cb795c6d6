package com.draderel.godalert;

import android.view.View;

/**
 * A View click carries no DialogInterface, so the dialog is reached through
 * preferences.godNameDialog instead.
 */
class DialogCloseListener implements View.OnClickListener {
  final Preferences preferences;

  DialogCloseListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onClick()
   *
   * The close button of the god name dialog; just dismiss the dialog.
   */
  @Override
  public final void onClick(final View view) {
    preferences.godNameDialog.dismiss();
  }
}
