/*
 * Starts the main activity first with the one-column and then with the two-column portrait
 * preference, and checks that the god's name is shown in both layouts.
 */
package com.draderel.godalert;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GodAlertActivityTest {

  private GodAlertActivity start(boolean twoColumns) throws Exception {
    GameWorld.hero("Quillwort");
    android.content.Context context = RuntimeEnvironment.getApplication();
    // The preference is committed before the activity is built, and the activity reads it during
    // setup.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean(context.getString(R.string.PREF_COLS_PORT), twoColumns).commit();
    PhraseCache.setGodName(context, "Quillwort");
    GodAlertActivity activity = Robolectric.buildActivity(GodAlertActivity.class).setup().get();
    // Polls the main looper until the spinner is gone, so the screen holds refreshed data.
    GameWorld.settle(() -> activity.updateSpinner.getVisibility() != android.view.View.VISIBLE);
    return activity;
  }

  @Test
  public void heroScreenIsBuiltInOneAndTwoColumns() throws Exception {
    for (boolean two : new boolean[] {false, true}) {
      GodAlertActivity activity = start(two);
      assertEquals("Quillwort", ((TextView) activity.findViewById(R.id.GodName)).getText().toString());
    }
  }
}
