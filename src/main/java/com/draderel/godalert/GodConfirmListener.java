package com.draderel.godalert;

import android.content.DialogInterface;

/*
 * Listener for a confirmation dialog; on confirmation it runs the submit
 * task with the two values it was built with.
 */
class GodConfirmListener implements DialogInterface.OnClickListener {
  private final String firstValue;
  private final String secondValue;
  final GodAlertActivity activity;

  GodConfirmListener(final GodAlertActivity activity, final String first, final String second) {
    this.activity = activity;
    this.firstValue = first;
    this.secondValue = second;
  }

  /*
   * FUNCTION: onClick()
   *
   * Dismiss the dialog and run the submit task.
   */
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
    // The two values reach SubmitPhraseTask in constructor order, first then second; the dialog is
    // dismissed before the task starts.
    new SubmitPhraseTask(activity).execute(new String[] { firstValue, secondValue });
  }
}
