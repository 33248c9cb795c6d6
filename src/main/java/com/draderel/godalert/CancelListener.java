package com.draderel.godalert;

import android.content.DialogInterface;

/*
 * We do nothing. We just make it go away.
 */
class CancelListener implements DialogInterface.OnClickListener {
  final GodAlertActivity activity;

  CancelListener(final GodAlertActivity activity) {
    this.activity = activity;
  }

  /**
   * The button id and the held activity are ignored; the dialog is only closed.
   */
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
  }
}
