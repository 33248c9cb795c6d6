package com.draderel.godalert;

import android.view.View;

class LongClickMenuListener implements View.OnLongClickListener {
  final GodAlertActivity activity;

  LongClickMenuListener(final GodAlertActivity activity) {
    this.activity = activity;
  }

  // opens the context menu on a long click
  @Override
  public final boolean onLongClick(final View v) {
    // Opens the menu for activity.diaryLayout, not the long-pressed view; true consumes the
    // long click.
    activity.openContextMenu(activity.diaryLayout);
    return (true);
  }
}
