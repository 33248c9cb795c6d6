/*
 * Click handler for a dialog button that only closes the dialog it belongs to.
 */
package com.draderel.godalert;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
  final Preferences preferences;

  CancelDialogListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onClick()
   *
   * Just dismiss the dialog.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The which value is ignored, so any button wired to this listener just closes.
    dialog.dismiss();
  }
}
