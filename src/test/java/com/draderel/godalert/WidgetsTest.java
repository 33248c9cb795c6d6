/*
 * Exercises the app's home-screen widget providers under Robolectric's shadow AppWidgetManager.
 * Widgets are bound to ids and default preferences are set. A HeroPack then reaches them in a
 * DATA_UPDATED broadcast, or through GodService, and each view is read back from the shadow. A
 * pack is built by having GameWorld serve a hero and refreshing a Hero from it. Tests cover what
 * each provider draws, health bands, transparency shapes, the tap cool-down, the starter alarm,
 * map pixels and the map setup activity. Every broadcast is followed by idling the main looper so
 * the receivers have run before any assertion.
 */
package com.draderel.godalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Home-screen widgets placed through Robolectric's AppWidgetManager and fed by DATA_UPDATED. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
  /**
   * In the first test these providers take widget ids 1 to 16 in this order, so PROVIDERS[i] is
   * widget i + 1.
   */
  private static final Class<?>[] PROVIDERS = {GodWidgetDiary.class, GodWidgetExtended.class,
      GodWidgetExtended2.class, GodWidgetHealth.class, GodWidgetHero.class, GodWidgetHero2.class,
      GodWidgetHero3.class, GodWidgetHero4.class, GodWidgetHeroSmall.class, GodWidgetHeroTiny.class,
      GodWidgetJournal1.class, GodWidgetJournal1x2.class, GodWidgetJournal1x4.class,
      GodWidgetJournal2x2.class, GodWidgetJournal4.class, GodWidgetMap.class};
  private final Context ctx = RuntimeEnvironment.getApplication();
  private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));

  private void place(int id, Class<?> provider) {
    widgets.bindAppWidgetId(id, new ComponentName(ctx, provider));
  }

  private void pref(int key, Object value) {
    android.content.SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
    // Booleans and strings go to default preferences under the resource's text; any other value
    // fails the String cast.
    if (value instanceof Boolean) edit.putBoolean(ctx.getString(key), (Boolean) value);
    else edit.putString(ctx.getString(key), (String) value);
    edit.commit();
  }

  /** A pack of one hero read from the game server, as GodService hands it on. */
  private HeroPack pack(String god, String... fields) throws Exception {
    GameWorld.hero(god, fields);
    Hero hero = new Hero();
    hero.setGodName(god);
    // refresh must succeed here; otherwise the pack would carry a hero without data and the
    // failure would show up far from its cause.
    assertTrue(hero.refresh(ctx, false));
    HeroPack pack = new HeroPack();
    pack.addHero(hero);
    return pack;
  }

  private void send(HeroPack pack) {
    // The pack travels as a Serializable extra under the app's all-heroes key. Idling the main
    // looper runs the providers' onReceive before the caller reads any view.
    ctx.sendBroadcast(new Intent("com.draderel.godalertpro.DATA_UPDATED").putExtra(PhraseCache.getAllHeroesKey(ctx), pack));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private View view(int widget, int id) {
    // getViewFor gives the view last built for that widget id, so every read reflects the most
    // recent update.
    return widgets.getViewFor(widget).findViewById(id);
  }

  private String text(int widget, int id) {
    return ((TextView) view(widget, id)).getText().toString();
  }

  private boolean shown(int widget, int id) {
    return view(widget, id).getVisibility() == View.VISIBLE;
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void everyProviderDrawsTheHeroThatGodServiceSends() throws Exception {
    for (int i = 0; i < PROVIDERS.length; i++) place(i + 1, PROVIDERS[i]);
    GameWorld.hero("Widgetta");
    PhraseCache.setGodName(ctx, "Widgetta");
    pref(R.string.PREF_NOTIFICATION_MASTER, true);
    Robolectric.buildService(GodService.class, new Intent(ctx, GodService.class)).create().startCommand(0, 1);
    // The service fetches the hero and updates the widgets without a broadcast from the test.
    // settle is given a condition that holds only once the last widget shows a hero instead of its
    // default text.
    GameWorld.settle(() -> widgets.getViewFor(PROVIDERS.length) != null && !shown(PROVIDERS.length, R.id.WidgetDefaultText));
    for (int i = 1; i <= PROVIDERS.length; i++) {
      assertTrue(PROVIDERS[i - 1].getName(), shown(i, R.id.WidgetHeroLayout1) && !shown(i, R.id.WidgetDefaultText));
      // Not every layout has a name view, so the name is checked only where one exists.
      if (view(i, R.id.WidgetHeroName1) != null) assertEquals("Widgetta", text(i, R.id.WidgetHeroName1));
    }

    // An empty pack, then any pack while the master switch is off: the default text
    HeroPack named = new HeroPack();
    named.addNewHero("Widgetta");
    // The switch is turned off at the end of each pass. The first pass therefore sends an empty
    // pack with alerts on, and the second sends a named hero with alerts off; both must leave
    // every widget on its default text with an empty name.
    for (HeroPack heroes : new HeroPack[] {new HeroPack(), named}) {
      send(heroes);
      for (int i = 1; i <= PROVIDERS.length; i++) {
        assertTrue(PROVIDERS[i - 1].getName(), !shown(i, R.id.WidgetHeroLayout1) && shown(i, R.id.WidgetDefaultText));
        if (view(i, R.id.WidgetHeroName1) != null) assertEquals("", text(i, R.id.WidgetHeroName1));
      }
      pref(R.string.PREF_NOTIFICATION_MASTER, false);
    }
  }

  @Test
  public void heroWidgetsDrawEachPartTheirCountsAsk() throws Exception {
    place(1, GodWidgetExtended2.class);
    place(2, GodWidgetDiary.class);
    place(3, GodWidgetJournal1.class);
    pref(R.string.PREF_NOTIFICATION_MASTER, true);
    pref(R.string.PREF_JOURNAL_WIDGET, true);
    // The journal value starts with the god name and five exclamation marks, then 16 entries
    // joined by #####, oldest first; the widgets must list them newest first.
    String journal = "Partsy!!!!!";
    for (int i = 1; i <= 16; i++) journal += (i > 1 ? "#####" : "") + "entry " + i;
    pref(R.string.HERO_JOURNAL, journal);
    HeroPack heroes = pack("Partsy");
    Hero hero = heroes.getHero(0);
    // A status over 30 characters is cut to its first 27 and given three dots, making exactly 30.
    hero.setStatus("A status well over thirty characters long");
    send(heroes);

    assertEquals("Partsy", text(1, R.id.WidgetHeroName1));
    assertEquals("A status well over thirty c...", text(1, R.id.WidgetStatus1));
    // These values come from the hero GameWorld serves when pack is given no fields.
    assertEquals("84/120", text(1, R.id.WidgetHealthText1));
    assertEquals("27 (62%)", text(1, R.id.WidgetLevelText1));
    assertEquals("fetch a lost compass for the lighthouse keeper", text(1, R.id.WidgetQuestAssignment1));
    assertEquals("Mossgate", text(1, R.id.WidgetLocaleDetail1));
    for (String[] part : new String[][] {{hero.getGodPowerText(), text(1, R.id.WidgetGodPowerText1)},
        {hero.getInventoryText(), text(1, R.id.WidgetInventoryText1)},
        {hero.getQuestProgressText(), text(1, R.id.WidgetQuestText1)},
        {hero.getGoldApprox(), text(1, R.id.WidgetGold1)}, {hero.getLocaleTag(), text(1, R.id.WidgetLocaleTag1)}}) {
      assertTrue(part[0].length() > 0);
      assertEquals(part[0], part[1]);
    }
    // Extended widgets join the newest 10 journal lines, Journal1 15; the diary widget keeps the last record
    assertEquals("entry 16\nentry 15\nentry 14\nentry 13\nentry 12\nentry 11\nentry 10\nentry 9\nentry 8\nentry 7",
        text(1, R.id.WidgetDiary1));
    // Journal1 holds 15 lines, entries 16 down to 2, so entry 1 is the one left out.
    assertEquals(15, text(3, R.id.WidgetJournal1).split("\n").length);
    assertTrue(text(3, R.id.WidgetJournal1).startsWith("entry 16\n") && text(3, R.id.WidgetJournal1).endsWith("\nentry 2"));
    String lastRecord = "Traded three rusty spoons for a sandwich and called it a bargain.";
    assertEquals(lastRecord, text(2, R.id.WidgetDiary1));
    // The second slot has no hero
    assertTrue(!shown(1, R.id.WidgetHeroLayout2) && !shown(1, R.id.WidgetHealthProgressGreen2w));
    assertEquals("", text(1, R.id.WidgetHeroName2) + text(1, R.id.WidgetGold2) + text(1, R.id.WidgetDiary2));

    // With the journal option off, the extended widget shows the hero's last diary record instead
    // of journal lines.
    pref(R.string.PREF_JOURNAL_WIDGET, false);
    send(heroes);
    assertEquals(lastRecord, text(1, R.id.WidgetDiary1));
  }

  @Test
  public void healthIsDrawnInItsBand() throws Exception {
    place(1, GodWidgetHealth.class);
    pref(R.string.PREF_NOTIFICATION_MASTER, true);
    int[] bands = {R.id.WidgetHealthProgressRed1w, R.id.WidgetHealthProgressYellow1w, R.id.WidgetHealthProgressGreen1w};
    int[] bars = {R.id.WidgetHealthProgressRed1, R.id.WidgetHealthProgressYellow1, R.id.WidgetHealthProgressGreen1};
    // Below 30 % red, below 70 % yellow, else green; no maximum shows the green row
    String[][] cases = {{"35", "120", "0"}, {"83", "120", "1"}, {"84", "120", "2"}, {"0", "0", "2"}};
    for (String[] c : cases) {
      // an empty pack (as with the alerts switched off) draws the slot empty in between
      send(new HeroPack());
      assertTrue(!shown(1, bands[0]) && !shown(1, bands[1]) && !shown(1, bands[2]));
      send(pack("Bandy" + c[0], "health", c[0], "max_health", c[1]));
      // Exactly one band row is visible per case, and the bar in that row must be shown too.
      for (int band = 0; band < 3; band++) assertEquals(c[0] + " " + band, band == Integer.parseInt(c[2]), shown(1, bands[band]));
      assertTrue(c[0], shown(1, bars[Integer.parseInt(c[2])]));
    }
    assertEquals("84", text(1, R.id.WidgetHealthText1).split("/")[0]);
    assertTrue(!shown(1, R.id.WidgetHealthProgressGreen2w) && !shown(1, R.id.WidgetHeroLayout4));
  }

  @Test
  public void transparencyPicksTheMatchingShapes() throws Exception {
    place(1, GodWidgetHero2.class);
    place(2, GodWidgetHero3.class);
    pref(R.string.PREF_NOTIFICATION_MASTER, true);
    HeroPack heroes = new HeroPack();
    heroes.addNewHero("Glassy");
    // Row n holds the container, head and item shapes for a transparency setting of n × 25. The
    // suffix is 100 minus that setting, e.g. 25 picks the 75 shapes and 100 the 0 shapes, while 0
    // picks the unsuffixed ones.
    int[][] shapes = {{R.drawable.containershape, R.drawable.headshape, R.drawable.itemshape},
        {R.drawable.containershape75, R.drawable.headshape75, R.drawable.itemshape75},
        {R.drawable.containershape50, R.drawable.headshape50, R.drawable.itemshape50},
        {R.drawable.containershape25, R.drawable.headshape25, R.drawable.itemshape25},
        {R.drawable.containershape0, R.drawable.headshape0, R.drawable.itemshape0}};
    for (int step = 0; step < 5; step++) {
      pref(R.string.PREF_WIDGET_TRANSPARENT, String.valueOf(step * 25));
      send(heroes);
      for (int widget = 1; widget <= 2; widget++) {
        int[] views = {R.id.WidgetHeadLayout2, R.id.RelativeLayout01, R.id.WidgetHealthLayout2};
        for (int i = 0; i < 3; i++) {
          // getCreatedFromResId tells which drawable resource each background was inflated from.
          assertEquals(step + " " + widget + " " + i, shapes[step][i],
              shadowOf(view(widget, views[i]).getBackground()).getCreatedFromResId());
        }
      }
    }
  }

  @Test
  public void tapOnAHeroOpensItsGodOnceInTenSeconds() throws Exception {
    place(1, GodWidgetHero.class);
    pref(R.string.PREF_NOTIFICATION_MASTER, true);
    GameWorld.hero("Tappo");
    HeroPack heroes = new HeroPack();
    heroes.addNewHero("Tappo");
    send(heroes);

    // A tap on the hero's name opens GodAlertActivity showing that hero's god.
    view(1, R.id.WidgetHeroName1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(GodAlertActivity.class.getName(), started.getComponent().getClassName());
    GodAlertActivity activity = Robolectric.buildActivity(GodAlertActivity.class, started).setup().get();
    assertEquals("Tappo", ((TextView) activity.findViewById(R.id.GodName)).getText().toString());

    // The app reads the wall clock, which the test cannot move: the last tap is dated back instead
    java.lang.reflect.Field lastClick = GodWidgetProvider.class.getDeclaredField("lastClickTime");
    lastClick.setAccessible(true);
    // A tap dated 9 s after the last one opens nothing; at 11 s, past the 10 s window, it opens
    // the activity again.
    for (int wait : new int[] {9, 11}) {
      // The field is static, so it is set on a null instance.
      lastClick.setLong(null, System.currentTimeMillis() - wait * 1000);
      view(1, R.id.WidgetHeroLayout1).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("after " + wait + " s", wait > 10, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }
  }

  @Test
  public void overdueServiceGetsTheStarterAlarm() throws Exception {
    place(1, GodWidgetHero.class);
    PhraseCache.setGodName(ctx, "Latey");
    pref(R.string.PREF_NOTIFICATION_MASTER, true);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(ctx, GodWidgetHero.class);
    // More than 20 broadcasts, but the device is up for less than 20 minutes
    for (int i = 0; i < 21; i++) ctx.sendBroadcast(update);
    shadowOf(Looper.getMainLooper()).idle();
    // No alarm yet: the broadcast count alone is not enough while uptime is under 20 minutes.
    assertNull(alarms.peekNextScheduledAlarm());

    // Advancing the shadow clock 21 minutes makes the next update find the service overdue.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(21));
    ctx.sendBroadcast(update);
    shadowOf(Looper.getMainLooper()).idle();
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertNotNull(alarm);
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    // The starter alarm fires about 10 s from now and the worry time moves 2 minutes ahead; both
    // are checked to within one second.
    assertEquals(System.currentTimeMillis() + 10000, alarm.getTriggerAtMs(), 1000);
    assertEquals(System.currentTimeMillis() + 2 * 60000, PreferenceManager.getDefaultSharedPreferences(ctx)
        .getLong(ctx.getString(R.string.PREF_WORRY_TIME), 0), 1000);
    // The alarm's saved intent carries a HeroPack whose first hero has the god name stored before.
    Intent starter = shadowOf(alarm.operation).getSavedIntent();
    assertEquals("Latey", ((HeroPack) starter.getSerializableExtra(PhraseCache.getAllHeroesKey(ctx))).getHero(0).getGodName());
    ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);

    // Not overdue while the worry time is near; never with the master switch off
    ctx.sendBroadcast(update);
    shadowOf(Looper.getMainLooper()).idle();
    pref(R.string.PREF_NOTIFICATION_MASTER, false);
    // The worry time is cleared so that only the master switch being off can keep the alarm from
    // being set.
    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(ctx.getString(R.string.PREF_WORRY_TIME), 0).commit();
    ctx.sendBroadcast(update);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(alarms.peekNextScheduledAlarm());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void mapShowsTheCitiesAndTheHeroMarkerByState() throws Exception {
    place(1, GodWidgetMap.class);
    pref(R.string.PREF_NOTIFICATION_MASTER, true);
    // In Mossgate (140, 50): the in-town sprite; on the road at milestone 54, between Tallowmere
    // (45: 180, 100) and Emberwick (63: 150, 160): the standing sprite at (165, 130)
    Object[][] cases = {{pack("Mappo"), 0x40C0C0, 0xFFFF00, 140, 50},
        {pack("Roadie", "town_name", "\"\"", "distance", "54"), 0x80C080, 0xFFFFFF, 165, 130}};
    for (Object[] c : cases) {
      send((HeroPack) c[0]);
      Bitmap map = ((BitmapDrawable) ((ImageView) view(1, R.id.MapMainImage)).getDrawable()).getBitmap();
      // Both cases must show the same sampled city and road pixels on the map. The overlay must
      // hold each case's two marker colours at the expected point and at 10, 20 pixels beyond it.
      assertTrue(near(map, 0xC09000, 40, 40, 8) && near(map, 0x8B5A2B, 90, 60, 8) && near(map, 0x8B5A2B, 90, 200, 8));
      Bitmap heroes = ((BitmapDrawable) ((ImageView) view(1, R.id.MapHeroOverlay)).getDrawable()).getBitmap();
      int x = (Integer) c[3], y = (Integer) c[4];
      assertTrue(near(heroes, (Integer) c[1], x, y, 20) && near(heroes, (Integer) c[2], x + 10, y + 20, 20));
    }
    // the system's periodic update reaches a new receiver that holds no heroes: the widget
    // rebuilt from the last views it got still shows the map under the markers
    new GodWidgetMap().onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    // Rebuilding the widget from its last views shows what a newly created host view would draw.
    widgets.reconstructWidgetViewAsIfPhoneWasRotated(1);
    Bitmap map = ((BitmapDrawable) ((ImageView) view(1, R.id.MapMainImage)).getDrawable()).getBitmap();
    assertTrue(near(map, 0xC09000, 40, 40, 8) && ((ImageView) view(1, R.id.MapHeroOverlay)).getDrawable() != null);
  }

  /** Whether a pixel of about that colour (alpha aside) lies within r of x, y. */
  private static boolean near(Bitmap bitmap, int rgb, int x, int y, int r) {
    // The bounds are clamped to the bitmap and the upper limits are exclusive, so the square
    // checked runs from x − r to x + r − 1.
    for (int i = Math.max(0, x - r); i < Math.min(bitmap.getWidth(), x + r); i++) {
      for (int j = Math.max(0, y - r); j < Math.min(bitmap.getHeight(), y + r); j++) {
        int p = bitmap.getPixel(i, j), d = 0;
        // d sums the absolute differences of the low three bytes; e.g. being off by 7 in each
        // gives 21. A pixel matches when its alpha is not zero and d stays below 24.
        for (int shift = 0; shift < 24; shift += 8) d += Math.abs((p >> shift & 255) - (rgb >> shift & 255));
        if ((p >>> 24) > 0 && d < 24) return true;
      }
    }
    return false;
  }

  @Test
  public void setupSizesTheMapWidget() {
    // The provider info is registered so that the setup activity finds the map provider and writes
    // its minimum size into this same object.
    AppWidgetProviderInfo info = new AppWidgetProviderInfo();
    info.provider = new ComponentName(ctx, GodWidgetMap.class);
    widgets.addInstalledProvider(info);
    place(7, GodWidgetMap.class);
    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
    GodWidgetSetup setup = Robolectric.buildActivity(GodWidgetSetup.class, configure).setup().get();
    ((RadioButton) setup.findViewById(R.id.SetupWidth3)).setChecked(true);
    ((RadioButton) setup.findViewById(R.id.SetupHeight2)).setChecked(true);
    setup.findViewById(R.id.SetupOk).performClick();

    float density = ctx.getResources().getDisplayMetrics().density;
    // Three columns by two rows become 180 by 110 dp, converted to pixels by the display density
    // and truncated to int.
    assertEquals((int) (density * 180), info.minWidth);
    assertEquals((int) (density * 110), info.minHeight);
    assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
    // The result intent hands the widget id 7 back, and the activity finishes after OK.
    assertEquals(7, shadowOf(setup).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    assertTrue(setup.isFinishing());
  }
}
