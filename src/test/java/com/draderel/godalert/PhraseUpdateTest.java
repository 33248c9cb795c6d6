/*
 * Checks the game data update that building a PhraseStore starts. Each store creation has its
 * AsyncTask work run to the end on a paused executor. That work fetches a check file from a local
 * server reached through the http.proxyPort property and writes the result to default
 * SharedPreferences. The test first lets the check fail, to see the cool-down and the default data
 * stored. It then serves a newer version and expects the new data, its message and a renamed town
 * to take effect. The @After step deletes the shared check file and marks the phrase cache stale,
 * so later tests start from the defaults.
 */
package com.draderel.godalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The game data update that creating the store starts (PhraseResetTask), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhraseUpdateTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

  @After
  public void forgetTheUpdate() {
    // other tests' stores check the same stand-in and share the phrase cache
    new File(GameWorld.dir, "check.txt").delete();
    PhraseCache.cacheStale = true;
  }

  private void createStore() {
    // A paused executor keeps the store's AsyncTask from running on its own. runAll then finishes
    // the whole update before createStore returns, so the assertions read settled preferences.
    PausedExecutorService tasks = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(tasks);
    new PhraseStore(app, app);
    tasks.runAll();
  }

  private String town() {
    return PhraseCache.getPhraseValue(app, R.string.GP_CITIES, 0, R.string.MAP_TOWN);
  }

  @Test
  public void newerDataIsStoredAndAFailedCheckCoolsDownOnTheDefaults() throws Exception {
    GameWorld.start();
    String base = "http://127.0.0.1:" + System.getProperty("http.proxyPort");
    prefs.edit().putString(app.getString(R.string.DEBUG_UPAD), base + "/check").commit();
    long now = System.currentTimeMillis();
    createStore(); // no check.txt: the check fails
    // A failed check puts the cool-down four hours (4 × 3600000 ms) past the start time; the 5000
    // ms tolerance covers the time the run itself takes.
    assertEquals(now + 4 * 3600000L, prefs.getLong("PrefGPCoolDown", 0), 5000);
    assertEquals(PhraseStore.readDefaultPhrases(app), prefs.getString("PrefGPData", ""));

    // The new data renames Brightmoor and raises VERSION from 1 to 2 with a message, matching the
    // version 2 the check file announces.
    String data = PhraseStore.readDefaultPhrases(app).replace("Brightmoor", "Newmoor;MAP_NOTE=")
        .replace("<VERSION>1</VERSION>", "<VERSION>2</VERSION><MESSAGE>Fresh towns</MESSAGE>");
    GameWorld.write("data.txt", data);
    GameWorld.write("check.txt", "<VERSION>2</VERSION><REQUIRED>0</REQUIRED><URL>" + base + "/data.txt</URL>");
    // Both keys are removed so the second store neither waits out the cool-down nor keeps the data
    // the first run stored.
    prefs.edit().remove("PrefGPCoolDown").remove("PrefGPData").commit();
    assertEquals("Brightmoor", town());
    createStore();
    assertEquals(data, prefs.getString("PrefGPData", ""));
    assertEquals("Fresh towns", prefs.getString(app.getString(R.string.PrefDeveloperMessage), ""));
    assertFalse(prefs.getBoolean(app.getString(R.string.PrefDeveloperMessageRead), true));
    assertEquals("Newmoor", town());
  }
}
