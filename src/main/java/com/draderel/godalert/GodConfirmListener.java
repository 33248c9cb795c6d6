package com.draderel.godalert;

import android.content.DialogInterface;

/*
 * Listener for the phrase submission's confirmation dialog; on confirmation it runs the
 * submit task with the phrase type and the phrase it was built with.
 */
class GodConfirmListener implements DialogInterface.OnClickListener {
  private final String phraseType;
  private final String phrase;
  final GodAlertActivity activity;

  GodConfirmListener(final GodAlertActivity activity, final String phraseType, final String phrase) {
    this.activity = activity;
    this.phraseType = phraseType;
    this.phrase = phrase;
  }

  /*
   * FUNCTION: onClick()
   *
   * Dismiss the dialog and run the submit task.
   */
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
    // The type and the phrase reach SubmitPhraseTask in that order; the dialog is dismissed before
    // the task starts.
    new SubmitPhraseTask(activity).execute(new String[] { phraseType, phrase });
  }
}
