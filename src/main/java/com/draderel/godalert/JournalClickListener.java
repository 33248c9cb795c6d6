/*
 * Builds the dialog at click time from activity.currentHero, so it shows the hero that is current
 * then. The title is the god name, ": " and the PREF_JOURNAL_SHOW_TITLE string, as in "Quillwort:
 * " followed by that text.
 */
package com.draderel.godalert;

import android.view.View;

/*
 * A tap on the journal panel opens the journal dialog, as the options menu's journal item does.
 */
class JournalClickListener implements View.OnClickListener {
  final GodAlertActivity activity;

  JournalClickListener(final GodAlertActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.showViewDialog(activity.currentHero.getGodName() + ": "
        + activity.getString(R.string.PREF_JOURNAL_SHOW_TITLE), activity.buildJournalView(activity.currentHero));
  }
}
