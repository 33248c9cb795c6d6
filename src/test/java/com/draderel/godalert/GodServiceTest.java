/*
 * Exercises the refresh chain and its alerts under Robolectric. Each hero state is written as JSON
 * for the GameServer, and settings go into the application's default preferences. Results are read
 * back from the shadow AlarmManager, the NotificationManager, broadcasts and stored preferences.
 * Services are either started through their intent or driven by calling doWakefulWork directly
 * through run(), which first clears the hero's refresh guard. Preferences persist across calls
 * within a test, so a test that needs a clean start clears them itself.
 */
package com.draderel.godalert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The refresh chain (boot, alarm, wakeful service) and the alerts it posts. */
@RunWith(RobolectricTestRunner.class)
public class GodServiceTest {
  /**
   * Id of the ongoing status notification; the tests read it with getNotification rather than by
   * title.
   */
  private static final int ONGOING = 547896582;
  /**
   * Field overrides for hero(): an empty town name and distance 30, a hero on the road. Town
   * alerts use it as the leaving or the clearing state.
   */
  private static final String[] ROAD30 = {"town_name", "\"\"", "distance", "30"};
  // empties the bag: its old items move under an unused key
  private static final String[] NO_BAG = {"inventory", "{}, \"gone\": {", "activatables", "[]"};
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
  private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
  private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  private String key(int id) {
    return app.getString(id);
  }

  /** Sets "KEY=value" strings and bare "KEY" booleans (true). */
  private void set(String pairs) {
    SharedPreferences.Editor e = prefs.edit();
    // Pairs are split on single spaces, so no value may hold a space: "A B=5" stores A=true and
    // B="5", and commit() writes before the method returns.
    for (String p : pairs.split(" ")) {
      String[] kv = p.split("=");
      if (kv.length == 1) e.putBoolean(kv[0], true);
      else e.putString(kv[0], kv[1]);
    }
    e.commit();
  }

  /**
   * Makes the god current in preferences, then returns a new HeroPack loaded for it, ready for
   * run().
   */
  private HeroPack pack(String god) {
    PhraseCache.setGodName(app, god);
    HeroPack pack = new HeroPack();
    pack.loadPack(god);
    return pack;
  }

  /** One service run on the pack, as the alarm hands it over; the hero's 20 s refresh guard is let go first. */
  private void run(GodService svc, HeroPack pack) throws Exception {
    // lastRefresh is private. Zeroing it by reflection on the pack's first hero lets back-to-back
    // runs in one test fetch again; any other heroes of a pack keep their value.
    Field f = Hero.class.getDeclaredField("lastRefresh");
    f.setAccessible(true);
    f.setLong(pack.getHero(0), 0L);
    // A direct call, so the service's work runs on this thread and ends before run() returns.
    svc.doWakefulWork(new Intent(app, GodService.class).putExtra(key(R.string.ALL_HEROES_KEY), pack));
  }

  /**
   * Matches EXTRA_TITLE exactly, as in "Alertwort1: Low health"; an empty list means no such alert
   * is showing.
   */
  private List<StatusBarNotification> titled(String title) {
    List<StatusBarNotification> found = new ArrayList<>();
    for (StatusBarNotification n : nm.getActiveNotifications())
      if (title.equals(n.getNotification().extras.getString(Notification.EXTRA_TITLE))) found.add(n);
    return found;
  }

  private Notification only(String title) {
    List<StatusBarNotification> found = titled(title);
    // Exactly one notification must carry the title, so an alert posted twice fails here with the
    // title as its message.
    assertEquals(title, 1, found.size());
    return found.get(0).getNotification();
  }

  private Intent fireAlarm() throws Exception {
    // getNextScheduledAlarm also removes the alarm from the shadow's list, unlike
    // peekNextScheduledAlarm.
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    // Sending the PendingIntent broadcasts to the receiver, the looper idle delivers that
    // broadcast, and the service start the receiver made is then read back.
    alarm.operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(app).getNextStartedService();
  }

  private static PowerManager.WakeLock wakeLock() throws Exception {
    // WakefulIntentService keeps its wake lock in a static field named lock; reading that field
    // shows whether the lock is still held.
    Field f = WakefulIntentService.class.getDeclaredField("lock");
    f.setAccessible(true);
    return (PowerManager.WakeLock) f.get(null);
  }

  @Test
  public void bootAlarmAndServiceRefreshRescheduleAndFeedTheWidgets() throws Exception {
    GameWorld.hero("Chainwort");
    PhraseCache.setGodName(app, "Chainwort");
    set("PREF_NOTIFICATION_MASTER PREF_DISPLAY_ICON PREF_REFRESH_RATE_SVC=5");
    // Times below are checked against this moment, within 2 s either way.
    long now = System.currentTimeMillis();
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    // Boot puts the first alarm about 10 s ahead.
    assertEquals(now + 10000, alarms.peekNextScheduledAlarm().triggerAtTime, 2000);
    // The stored worry time is six minutes on, one minute beyond the 5 minute refresh rate.
    assertEquals(now + 6 * 60000, prefs.getLong(key(R.string.PREF_WORRY_TIME), 0), 2000);

    Intent start = fireAlarm();
    assertEquals(GodService.class.getName(), start.getComponent().getClassName());
    // The lock is already held when the service start is handed over, and it must stay held until
    // the work ends.
    PowerManager.WakeLock lock = wakeLock();
    assertTrue(lock.isHeld());
    // startCommand lets the service handle the intent on its worker thread; settle polls for the
    // lock's release as the sign that the work has ended.
    Robolectric.buildService(GodService.class, start).create().startCommand(0, 1);
    GameWorld.settle(() -> !lock.isHeld());
    assertFalse(lock.isHeld());

    // After the refresh, the next alarm lies a full 5 minutes out, while the worry time keeps the
    // value boot gave it.
    assertEquals(now + 5 * 60000, alarms.peekNextScheduledAlarm().triggerAtTime, 2000);
    assertEquals(now + 6 * 60000, prefs.getLong(key(R.string.PREF_WORRY_TIME), 0), 2000);
    assertEquals("Chainwort:-1", prefs.getString(key(R.string.PREF_LAST_DIRECTION_SET), ""));
    assertNotNull(shadowOf(nm).getNotification(ONGOING));
    // The last DATA_UPDATED broadcast is kept; its extra is the HeroPack sent to the widgets,
    // holding the example hero Brannock.
    Intent update = null;
    for (Intent i : shadowOf(app).getBroadcastIntents())
      if ("com.draderel.godalertpro.DATA_UPDATED".equals(i.getAction())) update = i;
    HeroPack sent = (HeroPack) update.getSerializableExtra(key(R.string.ALL_HEROES_KEY));
    assertEquals("Brannock", sent.getHero(0).getHeroName());

    // the next alarm hands the pack on to the service
    assertTrue(fireAlarm().hasExtra(key(R.string.ALL_HEROES_KEY)));
  }

  @Test
  public void mainScreenSchedulesTheAlarmAndTheSwitchOffStopsEverything() throws Exception {
    // A god name of its own keeps this test's hero file apart from the files other tests write to
    // the same server folder.
    GameWorld.hero("Screenwort");
    PhraseCache.setGodName(app, "Screenwort");
    set("PREF_NOTIFICATION_MASTER");
    long now = System.currentTimeMillis();
    // setup() takes the activity through create, start and resume, which schedules the alarm
    // without any boot broadcast.
    GodAlertActivity activity = Robolectric.buildActivity(GodAlertActivity.class).setup().get();
    GameWorld.settle(() -> activity.updateSpinner.getVisibility() != android.view.View.VISIBLE);
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(GodAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    // With no refresh rate set, the worry time lands three minutes ahead.
    assertEquals(now + 3 * 60000, prefs.getLong(key(R.string.PREF_WORRY_TIME), 0), 2000);

    prefs.edit().putBoolean(key(R.string.PREF_NOTIFICATION_MASTER), false).commit();
    // Calling scheduleUpdateAlarm again with the switch off must cancel the alarm and write 0 as
    // the worry time; the -1 default shows that the key was written.
    activity.scheduleUpdateAlarm();
    assertNull(alarms.peekNextScheduledAlarm());
    assertEquals(0, prefs.getLong(key(R.string.PREF_WORRY_TIME), -1));
    // A later boot must not bring the alarm back while the switch is off.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(alarms.peekNextScheduledAlarm());
    // A notification under an unrelated id checks that the service removes every active
    // notification of the app, not only its alert ids.
    nm.notify(7, new Notification());
    GodService svc = Robolectric.buildService(GodService.class).create().get();
    // With the switch off, this service run removes every notification and sets no alarm.
    svc.doWakefulWork(new Intent(app, GodService.class).putExtra(key(R.string.ALL_HEROES_KEY), pack("Screenwort")));
    assertEquals(0, nm.getActiveNotifications().length);
    assertNull(alarms.peekNextScheduledAlarm());
  }

  /**
   * Each alert: the settings that ask for it (with its own sound), the hero states that lead to
   * it, the state that raises it (run twice: posted once) and the state that clears it.
   */
  @Test
  public void eachAlertIsPostedOnceWithItsTextIconAndSoundAndCancelledWhenItClears() throws Exception {
    // The news page supplies the monster and the trophy of the day that the Monster of the day and
    // Item of the day rows depend on.
    GameWorld.write("news.html", "<p>Monster of the day: Velvet Toad</p><p>Trophy of the day: pocket sundial</p>");
    // JSON for the pet field, marked wounded; only the Badly hurt row uses it.
    String pet = "{\"pet_name\": \"Mossback\", \"pet_class\": \"pond turtle\", \"pet_level\": 4, \"wounded\": true}";
    // Each row holds the title after the god name, the text, the icon, the settings and the hero
    // states in order. The second to last state must raise the alert and the last must clear it;
    // any earlier state sets the starting point. Godpower: the example hero's 70% passes the
    // threshold of 50, then 20 clears it. Turning back: distance 30, then 25 raises it and 26
    // clears it. Low health in a duel: 50 is under the duel limit of 60 while fighting, but over
    // the plain limit of 30 afterwards.
    Object[][] rows = {
      {"Godpower", "Godpower is at 70%", R.drawable.lightning, "PREF_ALERT_GODPOWER=50 PREF_ALERT_GODPOWER_RING PREF_GODPOWER_SOUND=ring",
        new String[][] {{}, {"godpower", "20"}}},
      {"Low health", "Health is down to 20", R.drawable.redcross, "PREF_ALERT_HEALTH=30 PREF_ALERT_HEALTH_CUSTOM_RING_CHECK PREF_ALERT_HEALTH_SOUND=ring",
        new String[][] {{"health", "20"}, {}}},
      {"Low health", "Health is down to 50", R.drawable.redcross, "PREF_ALERT_HEALTH=30 PREF_ALERT_HEALTH_DUEL=60 PREF_ALERT_HEALTH_CUSTOM_RING_CHECK PREF_ALERT_HEALTH_SOUND=ring",
        new String[][] {{"health", "50", "fight_type", "\"arena\"", "arena_fight", "true"}, {"health", "50"}}},
      {"Low health", "Health is down to 50", R.drawable.redcross, "PREF_ALERT_HEALTH=30 PREF_ALERT_HEALTH_MINIQUEST=60 PREF_MINIQUEST_NOTIFY_CHECK PREF_ALERT_HEALTH_CUSTOM_RING_CHECK PREF_ALERT_HEALTH_SOUND=ring",
        new String[][] {{"health", "50", "quest", "\"ring the bell (мини)\""}, {"health", "50"}}},
      {"Expired", "His data is old, open the game to update it", R.drawable.sleep, "PREF_ALERT_EXPIRED_NOTIFY PREF_ALERT_EXPIRE_CUSTOM_RING PREF_ALERT_EXPIRE_RINGER=ring",
        new String[][] {{"expired", "true"}, {}}},
      {"Hero died", "Your hero is dead", R.drawable.skull3, "PREF_ALERT_DEATH_NOTIFY PREF_ALERT_DEATH_CUSTOM_RING PREF_ALERT_DEATH_RINGER=ring",
        new String[][] {{"health", "0"}, {}}},
      {"Badly hurt", "Health dropped sharply", R.drawable.ambulance, "PREF_ALERT_WOUNDED_CHECK PREF_ALERT_WOUNDED_CUSTOM_RING PREF_ALERT_WOUNDED_SOUND=ring",
        new String[][] {{"pet", pet}, {}}},
      {"New item", "Your hero found travel stone", R.drawable.bag, "PREF_TROPHY_TELEPORT PREF_ALERT_TROPHY_CUSTOM_RING PREF_ALERT_TROPHY_SOUND=ring",
        new String[][] {{}, NO_BAG}},
      {"Item of the day", "Your hero found pocket sundial", R.drawable.bag, "PREF_TROPHY_OF_THE_DAY PREF_ALERT_TROPHY_CUSTOM_RING PREF_ALERT_TROPHY_SOUND=ring",
        new String[][] {{}, NO_BAG}},
      {"Quest", "Quest progress: 95%", R.drawable.quest, "PREF_ALERT_QUEST=90 PREF_ALERT_QUEST_PROGRESS_CHECK PREF_ALERT_QUEST_SOUND=ring",
        new String[][] {{"quest_progress", "95"}, {"quest_progress", "10"}}},
      {"Mini quest", "Your hero got a mini quest", R.drawable.miniquest, "PREF_MINIQUEST_NOTIFY_CHECK PREF_ALERT_MINIQUEST_CUSTOM_RING PREF_ALERT_MINIQUEST_SOUND=ring",
        new String[][] {{"quest", "\"ring the bell (мини)\""}, {}}},
      {"Guild quest", "Your hero got a guild quest", R.drawable.guildquest, "PREF_GUILDQUEST_NOTIFY_CHECK PREF_ALERT_GUILDQUEST_CUSTOM_RING PREF_ALERT_GUILDQUEST_SOUND=ring",
        new String[][] {{"quest", "\"guard the hall (гильд)\""}, {}}},
      {"Guild change", "Your hero wants to change guild", R.drawable.exit, "PREF_DEFECT_CHECK PREF_ALERT_DEFECT_CUSTOM_RING PREF_ALERT_DEFECT_SOUND=ring",
        new String[][] {{"quest", "\"defect to the rival guild\""}, {}}},
      {"Aura", "Your hero has an aura: Gentle Breeze", R.drawable.ic_aura, "PREF_AURA_CHECK PREF_ALERT_AURA_CUSTOM_RING PREF_ALERT_AURA_SOUND=ring",
        new String[][] {{}, {"aura", "\"\""}}},
      {"Gold", "Your hero carries about около 3 тысяч монет gold", R.drawable.gold, "PREF_ALERT_MONEY=2000 PREF_MONEY_CUSTOM_RING_CHECK PREF_ALERT_MONEY_SOUND=ring",
        new String[][] {{}, {"gold_approx", "\"около 5 сотен монет\""}}},
      {"In town", "Your hero has reached Mossgate", R.drawable.city, "PREF_ALERT_IN_CITY_NOTIFY PREF_ALERT_CITY_CUSTOM_RING PREF_ALERT_CITY_RINGER=ring",
        new String[][] {{}, ROAD30}},
      {"In the capital", "Your hero is in the capital: Brightmoor", R.drawable.capital, "PREF_ALERT_IN_CAPITAL_NOTIFY PREF_ALERT_CAPITAL_CUSTOM_RING PREF_ALERT_CAPITAL_RINGER=ring",
        new String[][] {{"town_name", "\"Brightmoor\""}, {}}},
      {"Turning back", "Your hero turns back to town", R.drawable.city_return, "PREF_ALERT_UTURN_CHECK PREF_ALERT_UTURN_CUSTOM_RING PREF_ALERT_UTURN_SOUND=ring",
        new String[][] {ROAD30, {"town_name", "\"\"", "distance", "25"}, {"town_name", "\"\"", "distance", "26"}}},
      {"Left town", "Your hero has left town", R.drawable.city_exit, "PREF_ALERT_CITY_EXIT_CHECK PREF_ALERT_CITY_EXIT_CUSTOM_RING PREF_ALERT_CITY_EXIT_SOUND=ring",
        new String[][] {{}, ROAD30, {}}},
      {"Trading", "Your hero is trading", R.drawable.shopping_cart, "PREF_ALERT_TRADER_TENT PREF_ALERT_TRADER_CUSTOM_RING PREF_ALERT_TRADER_RINGER=ring",
        new String[][] {{"town_name", "\"\"", "diary_last", "\"Haggled with a peddler.\""}, ROAD30}},
      {"Monster of the day", "Your hero meets the monster of the day: velvet toad", R.drawable.monster, "PREF_ALERT_MOD_CHECK PREF_ALERT_MOD_CUSTOM_RING PREF_ALERT_MOD_SOUND=ring",
        new String[][] {{"town_name", "\"\"", "diary_last", "\"Met a velvet toad.\""}, ROAD30}},
      {"Pet to tame", "Your hero can tame thunder moth", R.drawable.tammable, "PREF_ALERT_TAMMABLE_CHECK PREF_ALERT_TAMMABLE_CUSTOM_RING PREF_ALERT_TAMMABLE_SOUND=ring",
        new String[][] {{"town_name", "\"\"", "diary_last", "\"Met a thunder moth.\""}, ROAD30}},
      {"Trophy monster", "Your hero fights a trophy monster: golden gnat", R.drawable.monsterbag, "PREF_ALERT_TROPHYMONSTER_CHECK PREF_ALERT_TROPHYMONSTER_CUSTOM_RING PREF_ALERT_TROPHYMONSTER_SOUND=ring",
        new String[][] {{"town_name", "\"\"", "diary_last", "\"Swatted a golden gnat.\""}, ROAD30}},
      {"Special monster", "Your hero meets Grand Puddle !", R.drawable.monster_special, "PREF_ALERT_SPECIALMONSTER_CHECK PREF_ALERT_SPECIALMONSTER_CUSTOM_RING PREF_ALERT_SPECIALMONSTER_SOUND=ring",
        new String[][] {{"town_name", "\"\"", "diary_last", "\"Fought the Grand Puddle today.\""}, ROAD30}},
      // a fight without a type takes the default duel's settings
      {"Fight: Arena", "Your hero is fighting", R.drawable.duel, "PreferenceDuelNotify_multi_monster PREF_ALERT_DUEL_CUSTOM_RING PREF_ALERT_DUEL_RINGER=ring",
        new String[][] {{"arena_fight", "true"}, {}}},
      {"Waiting: Arena", "Your hero waits for a fight", R.drawable.duel_wait, "PreferenceDuelWait_arena PREF_ALERT_DUEL_WAIT_CUSTOM_RING PREF_ALERT_DUEL_WAIT_RINGER=ring",
        new String[][] {{"fight_type", "\"arena\""}, {}}},
      {"Fight: Arena", "Your hero is fighting", R.drawable.duel, "PreferenceDuelNotify_arena PREF_ALERT_DUEL_CUSTOM_RING PREF_ALERT_DUEL_RINGER=ring",
        new String[][] {{"fight_type", "\"arena\"", "arena_fight", "true"}, {}}},
    };
    GodService svc = Robolectric.buildService(GodService.class).create().get();
    svc.interrupted = true; // no 5 s spacing here
    // One service instance runs every row, with its own god per row so that each title is unique.
    for (int r = 0; r < rows.length; r++) {
      Object[] row = rows[r];
      String god = "Alertwort" + r, title = god + ": " + row[0];
      String[][] states = (String[][]) row[4];
      // Clearing first leaves only the common settings and this row's own, so one row's switches
      // cannot raise another row's alert.
      prefs.edit().clear().commit();
      set("PREF_NOTIFICATION_MASTER PREF_REMOVE_EXPIRED PREF_DEFAULT_SOUND=default " + row[3]);
      HeroPack pack = pack(god);
      int id = 0;
      // An empty state is the example hero unchanged, because hero() always starts from its file.
      for (int s = 0; s < states.length; s++) {
        GameWorld.hero(god, states[s]);
        run(svc, pack);
        // The check comes right after the raising state: the first state for two-state rows, the
        // second for three-state rows.
        if (s == states.length - 2) {
          Notification n = only(title);
          assertEquals(title, row[1], n.extras.getString(Notification.EXTRA_TEXT));
          assertEquals(title, row[2], n.icon);
          assertEquals(title, Uri.parse("ring"), n.sound);
          // A second run in the same state must keep the alert under the same id rather than post
          // another.
          id = titled(title).get(0).getId();
          run(svc, pack);
          assertEquals(title, id, titled(title).get(0).getId());
        }
      }
      // After the clearing state, no notification with this title is left.
      assertEquals(title, 0, titled(title).size());
    }
    // the end of the last fight is kept for the duel cool-downs
    assertTrue(prefs.getString(key(R.string.LastDuels), "").startsWith("Alertwort26:arena:"));
    // switching the guild quest alert on leaves a posted mini quest alert alone
    set("PREF_MINIQUEST_NOTIFY_CHECK");
    // set() adds to the last row's preferences without clearing them, and the Togglewort hero
    // carries a mini quest.
    HeroPack pack = pack("Togglewort");
    GameWorld.hero("Togglewort", "quest", "\"ring the bell (мини)\"");
    run(svc, pack);
    // The id read here must survive the guild quest switch and two more runs, so the alert is
    // neither cancelled nor posted anew.
    int id = titled("Togglewort: Mini quest").get(0).getId();
    set("PREF_GUILDQUEST_NOTIFY_CHECK");
    run(svc, pack);
    run(svc, pack);
    assertEquals(id, titled("Togglewort: Mini quest").get(0).getId());
  }

  @Test
  public void quietHoursVibrationPanicAndTheFiveSecondSpacing() throws Exception {
    // Quiet hours run from one hour before to one hour after the current hour, wrapping by % 24:
    // at hour 0 that is 23 to 1.
    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    prefs.edit().putBoolean(key(R.string.PREF_SILENT_ENABLED), true)
        .putInt(key(R.string.PREF_SILENT_START_HR), (hour + 23) % 24).putInt(key(R.string.PREF_SILENT_END_HR), (hour + 1) % 24).commit();
    set("PREF_NOTIFICATION_MASTER PREF_DISPLAY_ICON PREF_DEFAULT_SOUND=default PREF_VIBRATE_PATTERN=3 PREF_ALERT_GODPOWER=50"
        + " PreferenceDuelNotify_arena PreferenceDuelPanic_arena PreferenceDuelNoQuiet_arena");
    // The arena fight raises a fight alert next to the godpower one, since the example hero's
    // godpower is over 50.
    GameWorld.hero("Quietwort", "fight_type", "\"arena\"", "arena_fight", "true");
    // Two alerts in one run take at least 5 s, the spacing between posted alerts.
    long start = System.currentTimeMillis();
    run(Robolectric.buildService(GodService.class).create().get(), pack("Quietwort"));
    assertTrue(System.currentTimeMillis() - start >= 5000);

    // Godpower falls in quiet hours: no sound and no vibration, but the lights flag is kept.
    Notification quiet = only("Quietwort: Godpower");
    assertNull(quiet.sound);
    assertNull(quiet.vibrate);
    assertEquals(Notification.FLAG_SHOW_LIGHTS, quiet.flags & Notification.FLAG_SHOW_LIGHTS);
    // With panic and no-quiet on for arena fights, the fight alert keeps the default sound, is
    // insistent and vibrates with the {0, 300, 100} asserted for pattern setting 3.
    Notification duel = only("Quietwort: Fight: Arena");
    assertEquals(Uri.parse("default"), duel.sound);
    assertArrayEquals(new long[] {0, 300, 100}, duel.vibrate);
    assertEquals(Notification.FLAG_INSISTENT, duel.flags & Notification.FLAG_INSISTENT);
    // While quiet hours hold, the ongoing notification shows the mute icon.
    assertEquals(R.drawable.ic_godalert_mute, shadowOf(nm).getNotification(ONGOING).icon);
  }

  @Test
  public void ongoingNotificationShowsPercentPlainOrStatus() throws Exception {
    GameWorld.hero("Iconwort");
    GodService svc = Robolectric.buildService(GodService.class).create().get();
    HeroPack pack = pack("Iconwort");
    // For the example hero, percent format shows HP 84 of 120 as 70% and 4 of 25 bag slots as 16%,
    // plain format shows the counts, and status format shows only the hero's state.
    String[][] formats = {
      {"percent", "GP:70%; HP:70%; Q:40%; Inv:16%; Gold:3K"},
      {"plain", "GP:70%; HP:84/120; Q:40%; Inv:4/25; Gold:3K"},
      {"status", "In town"}};
    for (String[] f : formats) {
      set("PREF_NOTIFICATION_MASTER PREF_DISPLAY_ICON PREF_ICON_FORMAT=" + f[0]);
      run(svc, pack);
      Notification n = shadowOf(nm).getNotification(ONGOING);
      assertEquals(f[1], n.extras.getString(Notification.EXTRA_TEXT));
      // The title starts with "GodAlert: ", the god name, ";" and two spaces.
      assertTrue(n.extras.getString(Notification.EXTRA_TITLE).startsWith("GodAlert: Iconwort;  "));
      assertEquals(R.drawable.ic_godalert, n.icon);
    }
  }

  /**
   * The journal starts with an entry for "Gone", a god outside the pack, which the first run must
   * drop.
   */
  @Test
  public void journalRulesAddDatedEntriesAndGodsOutOfThePackArePruned() throws Exception {
    set("PREF_NOTIFICATION_MASTER HERO_JOURNAL=Gone!!!!!01-01_00:00_old");
    GodService svc = Robolectric.buildService(GodService.class).create().get();
    HeroPack pack = pack("Journalwort");
    // After a first run with an empty clan the journal is the empty string: the "Gone" entry is
    // pruned and nothing is added for Journalwort yet.
    GameWorld.hero("Journalwort", "clan", "\"\"");
    run(svc, pack);
    assertEquals("", prefs.getString(key(R.string.HERO_JOURNAL), null));
    // hero() starts again from the example, so the clan comes back together with the new level,
    // zero health and the changed gold text.
    GameWorld.hero("Journalwort", "level", "28", "health", "0", "gold_approx", "\"около 5 сотен монет\"");
    run(svc, pack);
    String journal = prefs.getString(key(R.string.HERO_JOURNAL), "");
    // Entries follow "Journalwort!!!!!" and are joined by "#####"; replaceAll drops each entry's
    // two-digit date and time stamp before the comparison.
    assertEquals("Journalwort!!!!!Reached level 28.#####He has fallen.#####Spent about 2K gold.#####Joined the guild Order of the Teapot.",
        journal.replaceAll("\\d\\d-\\d\\d \\d\\d:\\d\\d ", ""));
  }

  @Test
  public void animalReportAndTooManyAttemptsEndInAStatus() throws Exception {
    // A hero name of this text makes refresh fail with the TooManyAttemptsError status.
    String busy = "\u00ef\u00f0\u00e5\u00e2\u00fb\u00f8\u00e5\u00ed\u00e0 \u00f7\u00e0\u00f1\u00f2\u00ee\u00f2\u00e0 "
        + "\u00e7\u00e0\u00ef\u00f0\u00ee\u00f1\u00ee\u00e2 \u00ea \u00f1\u00e5\u00f0\u00e2\u00e5\u00f0\u00f3.";
    GameWorld.hero("Busywort", "name", "\"" + busy + "\"");
    // A lone Hero with only a god name; refresh(app, false) fetches from the GameServer and
    // returns false on failure.
    Hero hero = new Hero();
    hero.setGodName("Busywort");
    assertFalse(hero.refresh(app, false));
    assertEquals(key(R.string.TooManyAttemptsError), hero.getStatus());

    GameWorld.hero("Beastwort");
    set("GodAnimal=3");
    hero = new Hero();
    hero.setGodName("Beastwort");
    // With GodAnimal set to 3, the refresh of this otherwise ordinary hero fails with AnimalError.
    assertFalse(hero.refresh(app, false));
    assertEquals(key(R.string.AnimalError), hero.getStatus());
  }
}
