/*
 * Button handler for a dialog built by the activity; a press only closes that dialog.
 */
package com.draderel.godalert;

import android.content.DialogInterface;

/*
 * Listener that just dismisses the dialog.
 */
class CloseListener implements DialogInterface.OnClickListener {
  final GodAlertActivity activity;

  CloseListener(final GodAlertActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id) {
    // The id argument is never checked, so every button using this closes.
    dialog.dismiss();
  }
}
