/*
 * Dialog button handler whose whole job is closing the dialog that fired it.
 */
package com.draderel.godalert;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
  final Preferences preferences;

  CloseDialogListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onClick()
   *
   * Just dismiss the dialog.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Which button was pressed makes no difference here; each one simply dismisses.
    dialog.dismiss();
  }
}
