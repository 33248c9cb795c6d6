/*
 * Drives the settings activity through Robolectric. A main GodAlertActivity is built once per test
 * with a hero and god name set. Its settings button is clicked, and the intent it starts opens a
 * Preferences activity that the helpers search by string-resource key. Tests preset default
 * SharedPreferences before open(), then check preference types, summaries, enabled states,
 * dialogs, popups and started intents, and read stored values back. Each open() replaces screen,
 * so find, click and summary always act on the latest settings screen. Dialog buttons go through
 * press so the main looper has run the dismissal before any check.
 */
package com.draderel.godalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The settings screen, opened from the main screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
  private ActivityController<GodAlertActivity> main;
  private ActivityController<Preferences> screen;

  private String s(int id) {
    return ctx.getString(id);
  }

  /**
   * The main screen is built only on the first call. A test that opens settings several times
   * keeps one main activity, and only the settings screen is rebuilt from the next intent the
   * click started.
   */
  private Preferences open() throws Exception {
    if (main == null) {
      GameWorld.hero("Quillwort");
      PhraseCache.setGodName(ctx, "Quillwort");
      main = Robolectric.buildActivity(GodAlertActivity.class).setup();
    }
    main.get().findViewById(R.id.SoftSettingsButton).performClick();
    // getNextStartedActivity takes the intent the click above queued; without that click it would
    // be null and no settings screen could be built.
    screen = Robolectric.buildActivity(Preferences.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    return screen.get();
  }

  private Preference find(int key) {
    // Keys come from string resources, and a preference dropped from the screen makes this return
    // null, which several tests assert on purpose.
    return screen.get().findPreference(s(key));
  }

  private void click(int key) {
    // performClick is given the owning screen so the click reaches the preference's own dialog or
    // click handling.
    find(key).performClick(screen.get().getPreferenceScreen());
  }

  private String summary(int key) {
    return String.valueOf(find(key).getSummary());
  }

  private AlertDialog latestDialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  /** Presses a dialog button; the dialog closes through the main looper. */
  private void press(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void screenLoadsItsXmlAppliesGroupRulesAndShowsDebugOnlyWithFlag273() throws Exception {
    open();
    assertTrue(find(R.string.PREF_NOTIFICATION_MASTER) instanceof CheckBoxPreference);
    assertTrue(find(R.string.PREF_REFRESH_RATE_SVC) instanceof ListPreference);
    assertTrue(find(R.string.PREF_ALERT_GODPOWER) instanceof EditTextPreference);
    assertTrue(find(R.string.PREF_DEFAULT_SOUND) instanceof RingtonePreference);
    // The widget category and two cool-down ring settings must be gone from the screen, while the
    // duel ringer stays.
    assertNull(find(R.string.PREFERENCE_CATEGORY_WIDGET));
    assertNull(find(R.string.PREF_ALERT_COOLDOWN_CUSTOM_RING));
    assertNull(find(R.string.PREF_ALERT_COOLDOWN_SOUND));
    assertTrue(find(R.string.PREF_ALERT_DUEL_RINGER) != null);
    // 277 is 273 plus a bit of the mask that voids every flag
    for (String flags : new String[] {"0", "273", "277"}) {
      prefs.edit().putString(s(R.string.PREF_COMPATIBILITY), flags).commit();
      open();
      // The debug screen appears only for exactly "273"; "0" and "277" both hide it, while the
      // about entry stays for every value. The flags string is the assertion message, so a failure
      // names the value that broke.
      assertEquals(flags, flags.equals("273"), find(R.string.PREF_DEBUG_SCREEN) != null);
      assertTrue(find(R.string.PREF_ABOUT) != null);
    }
  }

  @Test
  public void summariesFollowTheValuesAndNumericAlertsAreClampedAfterAnEdit() throws Exception {
    String bell = "file:///sdcard/Bell.ogg";
    // Registering media info lets the ringtone lookup for this file URI succeed, so its summary
    // shows the file name; the unregistered value "gone" shows Silent instead.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(bell)), new ShadowMediaPlayer.MediaInfo());
    prefs.edit().putString(s(R.string.PREF_REFRESH_RATE_UI), "5").putString(s(R.string.PREF_VIBRATE_PATTERN), "8")
        .putString(s(R.string.PREF_ICON_FORMAT), s(R.string.FORMAT_STATUS))
        .putString(s(R.string.PREF_GODPOWER_SOUND), bell).putString(s(R.string.PREF_ALERT_MONEY_SOUND), "gone").commit();
    open();
    assertEquals("Refresh every: 5 minutes", summary(R.string.PREF_REFRESH_RATE_UI));
    assertEquals("Pattern: SOS", summary(R.string.PREF_VIBRATE_PATTERN));
    assertEquals("Shows: Status text", summary(R.string.PREF_ICON_FORMAT));
    assertEquals("Sound: Bell.ogg", summary(R.string.PREF_GODPOWER_SOUND));
    assertEquals("Sound: Silent", summary(R.string.PREF_ALERT_MONEY_SOUND));

    EditTextPreference god = (EditTextPreference) find(R.string.PREF_GODNAME);
    // The text is stored as typed, but by default the summary lists only the names, here "Zeus,
    // Hera", without the extra characters.
    god.setText("Zeus/abc12,@Hera!");
    assertEquals("Zeus, Hera", summary(R.string.PREF_GODNAME));
    ((EditTextPreference) find(R.string.PREF_COMPATIBILITY)).setText("64");
    assertEquals("Stored: Zeus/abc12, Hera", summary(R.string.PREF_GODNAME));

    // Each row holds the alert key, the setting it enables, its maximum, the toast shown on
    // clamping and the summary at the maximum.
    Object[][] alerts = {
        {R.string.PREF_ALERT_GODPOWER, R.string.PREF_ALERT_GODPOWER_RING, 200, R.string.GodPowerWarning, "Alert at 200%"},
        {R.string.PREF_ALERT_MONEY, R.string.PREF_MONEY_CUSTOM_RING_CHECK, 100000, R.string.GoldWarning, "Alert at 100000"},
        {R.string.PREF_ALERT_HEALTH, R.string.PREF_ALERT_HEALTH_CUSTOM_RING_CHECK, 500, R.string.HealthWarning, "Alert below 500"},
        {R.string.PREF_ALERT_QUEST, R.string.PREF_ALERT_QUEST_PROGRESS_CHECK, 100, R.string.QuestWarning, "Alert at 100%"}};
    for (Object[] a : alerts) {
      int key = (Integer) a[0];
      ((EditTextPreference) find(key)).setText(String.valueOf((Integer) a[2] + 1));
      assertEquals(s((Integer) a[3]), ShadowToast.getTextOfLatestToast());
      assertEquals(String.valueOf(a[2]), prefs.getString(s(key), null));
      assertEquals(a[4], summary(key));
      assertTrue(find((Integer) a[1]).isEnabled());
      ((EditTextPreference) find(key)).setText("0");
      assertEquals("Off", summary(key));
      assertFalse(find((Integer) a[1]).isEnabled());
    }
    ((EditTextPreference) find(R.string.PREF_ALERT_HEALTH_DUEL)).setText("30");
    assertTrue(find(R.string.PREF_ALERT_HEALTH_CUSTOM_RING_CHECK).isEnabled());

    assertFalse(find(R.string.PREF_ALERT_TROPHY_CUSTOM_RING).isEnabled());
    ((CheckBoxPreference) find(R.string.PREF_TROPHY_TALE)).setChecked(true);
    assertTrue(find(R.string.PREF_ALERT_TROPHY_CUSTOM_RING).isEnabled());

    assertFalse(find(R.string.PREF_LAUNCH_OFFICIAL).isEnabled());
    ComponentName client = new ComponentName(s(R.string.OfficialClientPath), "godville.Main");
    // The official client counts only once the package manager holds a launcher activity for it.
    // Pausing and resuming the screen re-checks it, so the launch entry turns enabled.
    shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(client);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(client, launcher);
    screen.pause().resume();
    assertTrue(find(R.string.PREF_LAUNCH_OFFICIAL).isEnabled());
  }

  @Test
  public void numericAlertIsClampedOnlyRightAfterItsOwnEdit() throws Exception {
    // 999 is above the god power maximum of 200 but is stored before opening. No toast appears and
    // the summary keeps 999, and editing another alert leaves it alone as well.
    prefs.edit().putString(s(R.string.PREF_ALERT_GODPOWER), "999").commit();
    open();
    assertNull(ShadowToast.getLatestToast());
    assertEquals("Alert at 999%", summary(R.string.PREF_ALERT_GODPOWER));
    ((EditTextPreference) find(R.string.PREF_ALERT_MONEY)).setText("50");
    assertEquals("999", prefs.getString(s(R.string.PREF_ALERT_GODPOWER), null));
    assertNull(ShadowToast.getLatestToast());
    ((EditTextPreference) find(R.string.PREF_ALERT_GODPOWER)).setText("-5");
    assertEquals("0", prefs.getString(s(R.string.PREF_ALERT_GODPOWER), null));
    assertEquals("Off", summary(R.string.PREF_ALERT_GODPOWER));
    // Toasts are reset so that the null check below sees only what the empty money entry produces.
    ShadowToast.reset();
    ((EditTextPreference) find(R.string.PREF_ALERT_MONEY)).setText("");
    assertNull(ShadowToast.getLatestToast());
    assertEquals("Off", summary(R.string.PREF_ALERT_MONEY));
  }

  @Test
  public void quietTimeDialogShowsStoredWindowAndSaveStoresIt() throws Exception {
    open();
    assertEquals("Off", summary(R.string.PREF_QUIET_TIME));
    click(R.string.PREF_QUIET_TIME);
    AlertDialog dialog = latestDialog();
    assertTrue(dialog.isShowing());
    ToggleButton toggle = dialog.findViewById(R.id.SilentTimeEnabled);
    View times = dialog.findViewById(R.id.SilentTimeOptionsLayout);
    TimePicker start = dialog.findViewById(R.id.SilentStartPicker);
    TimePicker end = dialog.findViewById(R.id.SilentEndPicker);
    assertFalse(toggle.isChecked());
    assertEquals(View.GONE, times.getVisibility());
    // With nothing stored the pickers start at 23:00 and 08:00. The string adds the leading zeros
    // by hand, so it matches only these single-digit minutes and end hour.
    assertEquals("23:00 08:00", start.getCurrentHour() + ":0" + start.getCurrentMinute() + " 0" + end.getCurrentHour() + ":0" + end.getCurrentMinute());
    // Turning the toggle on shows the time pickers, which stay hidden while quiet time is off.
    toggle.performClick();
    assertEquals(View.VISIBLE, times.getVisibility());
    start.setCurrentHour(22);
    start.setCurrentMinute(30);
    end.setCurrentHour(7);
    end.setCurrentMinute(15);
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    assertFalse(dialog.isShowing());
    assertTrue(prefs.getBoolean(s(R.string.PREF_SILENT_ENABLED), false));
    // Hours and minutes are stored as separate ints; as minutes of the day, 22:30 is 1350 and
    // 07:15 is 435.
    assertEquals(22 * 60 + 30, prefs.getInt(s(R.string.PREF_SILENT_START_HR), 0) * 60 + prefs.getInt(s(R.string.PREF_SILENT_START_MIN), 0));
    assertEquals(7 * 60 + 15, prefs.getInt(s(R.string.PREF_SILENT_END_HR), 0) * 60 + prefs.getInt(s(R.string.PREF_SILENT_END_MIN), 0));
    assertEquals("On, 22:30 - 07:15", summary(R.string.PREF_QUIET_TIME));
  }

  @Test
  public void quietTimeCancelKeepsTheStoreAndABadStoreGivesTheDefaults() throws Exception {
    // The start hour is stored as a String, so despite the enabled flag the stored window reads
    // Off and the picker starts at the default 23.
    prefs.edit().putBoolean(s(R.string.PREF_SILENT_ENABLED), true).putString(s(R.string.PREF_SILENT_START_HR), "6").commit();
    open();
    assertEquals("Off", summary(R.string.PREF_QUIET_TIME));
    click(R.string.PREF_QUIET_TIME);
    AlertDialog dialog = latestDialog();
    TimePicker start = dialog.findViewById(R.id.SilentStartPicker);
    assertEquals(23, (int) start.getCurrentHour());
    start.setCurrentHour(5);
    // Cancel leaves the stored "6" untouched. Reopening the dialog sets the same picker back to 23
    // instead of keeping the 5 picked before cancel.
    press(dialog, AlertDialog.BUTTON_NEGATIVE);
    assertFalse(dialog.isShowing());
    assertEquals("6", prefs.getString(s(R.string.PREF_SILENT_START_HR), null));
    click(R.string.PREF_QUIET_TIME);
    assertEquals(23, (int) start.getCurrentHour());
  }

  @Test
  public void aboutPopupShowsVersionAndLicenceAndItsButtonClosesIt() throws Exception {
    open();
    click(R.string.PREF_ABOUT);
    // The about entry opens a PopupWindow rather than a dialog, so it is found through the
    // application shadow.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    View view = popup.getContentView();
    assertTrue(((TextView) view.findViewById(R.id.HelpTextTop)).getText().toString().startsWith("GodAlert 1.0\n"));
    // The licence is read from the raw resource file on disk, with a path relative to the
    // directory the tests run in, and must match the bottom text exactly.
    String licence = new String(Files.readAllBytes(Paths.get("src/main/res/raw/apache_license")));
    assertEquals(licence, ((TextView) view.findViewById(R.id.HelpTextBottom)).getText().toString());
    view.findViewById(R.id.HelpDismissButton).performClick();
    assertFalse(popup.isShowing());
  }

  @Test
  public void explanationDialogsErrorReportAndNews() throws Exception {
    open();
    click(R.string.PREF_MONSTER_ABOUT);
    AlertDialog monster = latestDialog();
    // The monster explanation is a dialog holding the MonsterText resource in its PopupText view;
    // its positive button closes it.
    assertEquals(s(R.string.MonsterText), ((TextView) monster.findViewById(R.id.PopupText)).getText().toString());
    press(monster, AlertDialog.BUTTON_POSITIVE);
    assertFalse(monster.isShowing());
    click(R.string.PREF_REMOVE_EXPIRED);
    assertTrue(latestDialog().isShowing());
    assertEquals(s(R.string.ExpiredDialogTitle), shadowOf(latestDialog()).getTitle().toString());

    click(R.string.PREF_REPORT_ERROR);
    // The error report entry restarts the main activity with a true boolean extra under the same
    // key as the preference.
    Intent report = shadowOf(screen.get()).getNextStartedActivity();
    assertEquals(GodAlertActivity.class.getName(), report.getComponent().getClassName());
    assertTrue(report.getBooleanExtra(s(R.string.PREF_REPORT_ERROR), false));
    // CLEAR_TOP reaches the running main screen's onNewIntent only as a single-top activity
    ActivityInfo info = ctx.getPackageManager().getActivityInfo(report.getComponent(), 0);
    assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
    // Delivering that intent to the running main screen makes it start an e-mail send intent
    // addressed to the AuthorEmail resource.
    main.newIntent(report);
    Intent mail = shadowOf(main.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("message/rfc822", mail.getType());
    assertEquals(s(R.string.AuthorEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

    click(R.string.PrefDeveloperNewsRead);
    // With no developer message stored, the news dialog shows the DeveloperMessageNone text; a
    // stored message is shown as it is.
    assertEquals(s(R.string.DeveloperMessageNone), shadowOf(latestDialog()).getMessage().toString());
    prefs.edit().putString(s(R.string.PrefDeveloperMessage), "New towns").commit();
    click(R.string.PrefDeveloperNewsRead);
    assertEquals("New towns", shadowOf(latestDialog()).getMessage().toString());
  }

  @Test
  public void oneSubScreenPerDuelWithItsBoxesAndStaleKeysRemoved() throws Exception {
    String panic = s(R.string.PreferenceDuelGenericKeyPanic), noQuiet = s(R.string.PreferenceDuelGenericKeyNoQuiet);
    String wait = s(R.string.PreferenceDuelGenericKeyWait), notify = s(R.string.PreferenceDuelGenericKeyNotify);
    String critical = s(R.string.PreferenceDuelGenericKeyCritical), coolDown = s(R.string.PreferenceDuelGenericKeyCoolDown);
    // The preset boxes mix keys that belong to a duel's sub-screen with keys that do not. Opening
    // the screen keeps arena's no-quiet and boss's wait and deletes the other four.
    prefs.edit().putBoolean(noQuiet + "arena", true).putBoolean(critical + "arena", true).putBoolean(coolDown + "arena", true)
        .putBoolean(noQuiet + "boss", true).putBoolean(wait + "multi_monster", true).putBoolean(wait + "boss", true).commit();
    open();
    PreferenceGroup duels = (PreferenceGroup) find(R.string.PREFERENCE_SCREEN_DUELS);
    // Each row gives a sub-screen title followed by its checkbox keys in order. A key is a generic
    // prefix plus the duel type, and each type gets its own subset, from four boxes for arena down
    // to one for unknown.
    String[][] expected = {
        {"Arena...", notify + "arena", panic + "arena", noQuiet + "arena", wait + "arena"},
        {"Field battle...", notify + "multi_monster", panic + "multi_monster", noQuiet + "multi_monster"},
        {"Boss fight...", notify + "boss", wait + "boss"}, {"Raid...", notify + "boss_m", wait + "boss_m"},
        {"Sparring...", notify + "challenge", wait + "challenge"}, {"Dungeon...", notify + "dungeon", wait + "dungeon"},
        {"Other fight...", notify + "unknown"}};
    assertEquals(expected.length, duels.getPreferenceCount());
    for (int i = 0; i < expected.length; i++) {
      PreferenceGroup duel = (PreferenceGroup) duels.getPreference(i);
      assertEquals(expected[i][0], duel.getTitle().toString());
      assertEquals(expected[i].length - 1, duel.getPreferenceCount());
      for (int j = 1; j < expected[i].length; j++) {
        assertTrue(duel.getPreference(j - 1) instanceof CheckBoxPreference);
        assertEquals(expected[i][j], duel.getPreference(j - 1).getKey());
      }
    }
    assertTrue(prefs.getBoolean(noQuiet + "arena", false));
    assertTrue(prefs.getBoolean(wait + "boss", false));
    for (String gone : new String[] {critical + "arena", coolDown + "arena", noQuiet + "boss", wait + "multi_monster"}) {
      assertFalse(gone, prefs.contains(gone));
    }
  }

  @Test
  public void debugExtrasAppearAsTextCheckboxOrRingtoneSettings() throws Exception {
    // Each DEBUG_XTRA entry is a name, optionally followed by a colon and a letter. B gives a
    // checkbox, R a ringtone, and t, no letter or an unknown letter a text setting. The space
    // after a comma does not become part of the name.
    prefs.edit().putString(s(R.string.PREF_COMPATIBILITY), "273")
        .putString(s(R.string.DEBUG_XTRA), "flag:B, note:t,bell:R,plain,odd:X").commit();
    open();
    PreferenceGroup debug = (PreferenceGroup) find(R.string.PREF_DEBUG_SCREEN);
    Object[][] expected = {{"flag", CheckBoxPreference.class}, {"note", EditTextPreference.class},
        {"bell", RingtonePreference.class}, {"plain", EditTextPreference.class}, {"odd", EditTextPreference.class}};
    for (Object[] e : expected) {
      Preference pref = debug.findPreference((String) e[0]);
      assertEquals(e[1], pref.getClass());
      // Each setting's title is the bare name, without the type letter.
      assertEquals(e[0], pref.getTitle());
    }
  }

  @Test
  public void godNameListAndTargetCityDialogsAreRemovedFromTheScreen() throws Exception {
    open();
    assertNull(find(R.string.PREF_GODNAME_MULTI));
    assertNull(find(R.string.PREFERENCE_CATEGORY_TARGET_CITY));
    assertNull(find(R.string.PREF_TARGET_CITY_NOTIFY_LIST));
    // The single god name setting stays, inside the GodNameCategory group.
    assertTrue(((PreferenceGroup) find(R.string.GodNameCategory)).findPreference(s(R.string.PREF_GODNAME)) != null);
  }
}
