package com.draderel.godalert;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

class MoveGodUpListener implements View.OnClickListener {
  final Preferences preferences;

  MoveGodUpListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  /*
   * FUNCTION: OnClick()
   *
   * The up arrow on one of the rows was clicked. The user wants to move the
   * row up one, so just shuffle the rows in the layout.
   */
  @Override
  public final void onClick(final View view) {
    LinearLayout targetLayout = (LinearLayout) preferences.godNameView.findViewById(R.id.GodNameList);
    // The row is the fifth ancestor of the arrow, so any change to the row's layout nesting breaks
    // this walk.
    View targetView = (View) view.getParent().getParent().getParent().getParent().getParent();
    int positionToMove = targetLayout.indexOfChild(targetView);
    targetView.requestFocus();
    // Row 0 is already on top and stays put; the arrows are still refreshed below.
    if (positionToMove > 0) {
      // First, pull the view we're moving out of the layout completely
      View viewToMove = targetLayout.getChildAt(positionToMove);
      // After removal the rows above keep their indices, so inserting at positionToMove - 1 lands
      // the row above its old neighbour, e.g. row 3 becomes 2 and the old row 2 becomes 3.
      targetLayout.removeView(viewToMove);

      // Then re-insert it into its new position
      targetLayout.addView(viewToMove, positionToMove - 1);

      View viewOne = targetLayout.getChildAt(positionToMove - 1);
      View viewTwo = targetLayout.getChildAt(positionToMove);

      // Animate the two swapped rows into their new places
      TranslateAnimation anim1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
          TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
      // Offsets are in each row's own height: the moved row starts one height lower, its neighbour
      // one height higher, both sliding into place over 1000 ms.
      TranslateAnimation anim2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
          TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
      anim1.setDuration(1000);
      anim2.setDuration(1000);
      viewOne.startAnimation(anim1);
      viewTwo.startAnimation(anim2);
    }
    // Unconditional, so the arrows match the order even when nothing moved.
    preferences.refreshGodNameArrows();
  }
}
