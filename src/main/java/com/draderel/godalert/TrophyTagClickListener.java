/*
 * Click handler that shows the clicked view's String tag in a long toast, logging a warning and
 * doing nothing when the tag is null.
 */
package com.draderel.godalert;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class TrophyTagClickListener implements View.OnClickListener {
  final GodAlertActivity activity;

  TrophyTagClickListener(final GodAlertActivity activity) {
    this.activity = activity;
  }

  // Shows the tag of the clicked trophy view as a toast.
  @Override
  public final void onClick(final View v) {
    // The cast requires the tag to be a String; any other tag type throws ClassCastException.
    final String tagName = (String) v.getTag();
    boolean nullTag = false;
    if (tagName == null) {
      Log.w("GodAlertActivity", "TrophyListener received NULL tag");
      nullTag = true;
    }

    if (nullTag)
      return;

    Toast.makeText(activity, tagName, Toast.LENGTH_LONG).show();
  }
}
