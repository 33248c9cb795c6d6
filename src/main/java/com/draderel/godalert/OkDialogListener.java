/*
 * Handler for a dialog's OK button that does nothing except close the dialog.
 */
package com.draderel.godalert;

import android.content.DialogInterface;

class OkDialogListener implements DialogInterface.OnClickListener {
  final Preferences preferences;

  OkDialogListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onClick()
   *
   * Just dismiss the dialog.
   */
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    // The id value is ignored, so any button given this listener just dismisses.
    dialog.dismiss();
  }
}
