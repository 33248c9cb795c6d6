/*
 * Pairs a background submitPhrase call with a long toast of its result.
 */
package com.draderel.godalert;

import android.os.AsyncTask;
import android.widget.Toast;

/*
 * Sends a phrase (type, phrase) off the UI thread and shows the server's answer.
 */
class SubmitPhraseTask extends AsyncTask<String, Void, String> {
  final GodAlertActivity activity;

  SubmitPhraseTask(final GodAlertActivity activity) {
    this.activity = activity;
  }

  @Override
  protected final String doInBackground(String... params) {
    // execute must be given at least two strings, type first and phrase second; with fewer, the
    // background call throws ArrayIndexOutOfBoundsException.
    return activity.submitPhrase(params[0], params[1]);
  }

  @Override
  protected final void onPostExecute(String answer) {
    Toast.makeText(activity, answer, Toast.LENGTH_LONG).show();
  }
}
