package com.draderel.godalert;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

class MoveGodDownListener implements View.OnClickListener {
  final Preferences preferences;

  MoveGodDownListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: onClick()
   *
   * The down arrow on one of the rows was clicked. The user wants to move the
   * row down one, so just shuffle the rows in the layout.
   */
  @Override
  public final void onClick(final View view) {
    LinearLayout targetLayout = (LinearLayout) preferences.godNameView.findViewById(R.id.GodNameList);
    // The row is the fifth ancestor of the arrow, so any change to the row's layout nesting breaks
    // this walk.
    View targetView = (View) view.getParent().getParent().getParent().getParent().getParent();

    // Ignore the click while the row is still animating.
    Animation existingAnimation = targetView.getAnimation();
    // Null means no animation was ever set; clicks during the 1000 ms slide are dropped so rows
    // aren't swapped again mid-move.
    if (existingAnimation == null || existingAnimation.hasEnded()) {
      int positionToMove = targetLayout.indexOfChild(targetView);
      targetView.requestFocus();
      // the last row can't be moved down
      if (positionToMove < targetLayout.getChildCount() - 1) {
        // First, pull the view we're moving out of the layout completely
        View viewToMove = targetLayout.getChildAt(positionToMove);
        // After removal the old lower neighbour sits at positionToMove, so inserting at
        // positionToMove + 1 puts the row below it, e.g. row 2 becomes 3.
        targetLayout.removeViewAt(positionToMove);

        // Then re-insert it into its new position
        targetLayout.addView(viewToMove, positionToMove + 1);
        targetLayout.invalidate();

        // Animate the two swapped rows into their new places
        View viewOne = targetLayout.getChildAt(positionToMove);
        // viewOne is the old lower neighbour and starts one own height lower; viewTwo is the moved
        // row and starts one height higher.
        View viewTwo = targetLayout.getChildAt(positionToMove + 1);
        TranslateAnimation anim1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        TranslateAnimation anim2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        anim1.setDuration(1000);
        anim2.setDuration(1000);
        viewOne.startAnimation(anim1);
        viewTwo.startAnimation(anim2);
        // Here the arrows are refreshed only when a swap happened.
        preferences.refreshGodNameArrows();
      }
    }
  }
}
