package com.draderel.godalert;

import android.content.DialogInterface;

/**
 * Positive-button listener of the developer message popup built in DeveloperMessageListener; it
 * ignores the button index.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
  final Preferences preferences;

  DismissDialogListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onClick()
   *
   * The dialog only displays a message, so dismissing it is the only action.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
