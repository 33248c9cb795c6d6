/*
 * Drives GodAlertActivity through Robolectric. Each test writes a god's data with GameWorld and
 * starts the activity on it through start, which also records the controller so that pause can
 * stop it afterwards. The test then taps views, menu items and dialogs and checks the toasts,
 * started intents, preferences and views that follow. Helpers read shown texts recursively, pick
 * items from the diary context menu and the options panel, and idle the main looper so posted work
 * runs before the asserts. Preferences are committed before a start or a pause/resume cycle, since
 * the activity reads them then.
 */
package com.draderel.godalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The main screen's taps, menus and dialogs, on GodAlertActivity refreshed from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * The controller of the latest start, which tests use for newIntent, recreate and pause/resume
   * cycles.
   */
  private ActivityController<GodAlertActivity> controller;
  /**
   * Every controller ever started, not just the latest, because a test may start twice and each
   * activity keeps its own timer running.
   */
  private final List<ActivityController<GodAlertActivity>> started = new ArrayList<>();

  /** Pauses every started activity, which stops its refresh timer thread. */
  @After
  public void pause() {
    for (ActivityController<GodAlertActivity> c : started) c.pause();
  }

  private GodAlertActivity start(String god) throws Exception {
    // Writes default hero data only when the god has no file yet, so a test that first wrote its
    // own gods file keeps that data.
    if (!new File(GameWorld.start(), "gods/" + god + ".json").exists()) GameWorld.hero(god);
    PhraseCache.setGodName(app, god);
    controller = Robolectric.buildActivity(GodAlertActivity.class).setup();
    started.add(controller);
    GodAlertActivity a = controller.get();
    // The condition needs both full hero info and a hidden spinner, so asserts run only after the
    // refresh has ended, not while it is still under way.
    GameWorld.settle(() -> a.currentHero.isFullInfo() && a.updateSpinner.getVisibility() != View.VISIBLE);
    return a;
  }

  private void pref(int key, Object value) {
    android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
    if (value instanceof Boolean) e.putBoolean(app.getString(key), (Boolean) value);
    else e.putString(app.getString(key), (String) value);
    // commit rather than apply, so the value is stored before the next start or resume reads it.
    e.commit();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** The texts of the shown TextViews under root, in order. */
  private static List<String> texts(View root) {
    List<String> out = new ArrayList<>();
    // GONE and INVISIBLE subtrees are both skipped, so hidden rows never show up in the expected
    // lists.
    if (root.getVisibility() != View.VISIBLE) return out;
    if (root instanceof TextView) out.add(((TextView) root).getText().toString());
    if (root instanceof ViewGroup) {
      // Depth-first in child order, so a container's texts come in layout order, for example a
      // dialog's title, then its rows, then its button.
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
    }
    return out;
  }

  private static AlertDialog dialog() {
    // Only the most recently shown dialog is returned, so every caller must read it right after
    // the action that opened it.
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Touches the diary (which registers its menu), long-presses it and picks item pos. */
  private static List<String> diaryMenu(GodAlertActivity a, int pos) {
    View diary = a.findViewById(R.id.DiaryLayout);
    // A down event at (5, 5) comes before the long press because the diary registers its context
    // menu on touch.
    diary.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    diary.performLongClick();
    // The long press shows the context menu as a dialog whose ListView holds the items.
    ListView list = dialog().getListView();
    List<String> items = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
    // Clicking by position with a null view is enough to reach the menu's item listener.
    list.performItemClick(null, pos, 0);
    idle();
    return items;
  }

  /** Taps the soft menu button; returns the titles that the opened options panel lists (it opens once a window). */
  private static List<String> softMenu(GodAlertActivity a) {
    // The menu is opened only once per window, so a second call in the same activity may find no
    // new panel.
    a.findViewById(R.id.SoftMenuButton).performClick();
    idle();
    ListView list = null;
    for (View window : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
      // The panel list is looked up by the platform's own id name, and the last window that holds
      // one wins.
      View found = window.findViewById(a.getResources().getIdentifier("expanded_menu", "id", "android"));
      if (found != null) list = (ListView) found;
    }
    List<String> items = new ArrayList<>();
    // A list that was never found gives an empty result instead of a NullPointerException.
    for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
    return items;
  }

  @Test
  public void inventoryTapShowsTrophiesThatDescribeThemselvesAndCloses() throws Exception {
    // Starts from the example god file and replaces only its inventory block with five hand-made
    // items.
    String json = new String(Files.readAllBytes(new File("stubs/example/gods/Quillwort.json").toPath()));
    // (?s) lets .*? cross line breaks, and being lazy it stops at the first newline followed by "
    // },", which ends the inventory object.
    GameWorld.write("gods/Trophy.json", json.replaceFirst("(?s)\"inventory\": \\{.*?\n \\},", "\"inventory\": {"
        + "\"lucky coin\": {\"price\": 10, \"cnt\": 3, \"pos\": 0, \"description\": \"\", \"type\": \"\"},"
        + "\"ale\": {\"price\": 0, \"pos\": 1, \"description\": \"heals\", \"type\": \"heal_potion\"},"
        + "\"duel ticket\": {\"pos\": 2, \"activate_on_arena\": true, \"needs_godpower\": 25, \"description\": \"to arena\"},"
        + "\"travel stone\": {\"pos\": 3, \"activate_by_user\": true, \"needs_godpower\": 50, \"description\": \"home\"},"
        + "\"odd cube\": {\"pos\": 4, \"activate_by_user\": true, \"needs_godpower\": 30, \"description\": \"who knows\"}},"));
    GodAlertActivity a = start("Trophy");
    a.findViewById(R.id.InventoryLayout).performClick();
    assertTrue(a.trophyWindow.isShowing());
    ViewGroup list = a.trophyPop.findViewById(R.id.TrophyLayout);
    // Expected list: a count of 3 gives "(3pcs)", each activatable item shows its needs_godpower
    // as a percent, and the last item carries an @ prefix.
    assertEquals("[lucky coin (3pcs), ale, duel ticket [25%], travel stone [50%], @odd cube [30%]]", texts(list).toString());
    TextView coin = (TextView) list.getChildAt(0);
    // The priced item with a count is bold white, while the heal potion below it is green.
    assertEquals(Typeface.BOLD, coin.getTypeface().getStyle());
    assertEquals(Color.WHITE, coin.getCurrentTextColor());
    assertEquals(Color.GREEN, ((TextView) list.getChildAt(1)).getCurrentTextColor());
    LinearLayout ticket = (LinearLayout) list.getChildAt(2), stone = (LinearLayout) list.getChildAt(3);
    assertEquals(Color.RED, ((TextView) ticket.getChildAt(1)).getCurrentTextColor());
    // Arena and travel items get their icon as the first child of a horizontal row, with the text
    // as the second child.
    assertEquals(R.drawable.duel, shadowOf(((ImageView) ticket.getChildAt(0)).getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.city, shadowOf(((ImageView) stone.getChildAt(0)).getDrawable()).getCreatedFromResId());
    // Tapping an item toasts its description field.
    stone.performClick();
    assertEquals("home", ShadowToast.getTextOfLatestToast());
    list.getChildAt(4).performClick();
    assertEquals("who knows", ShadowToast.getTextOfLatestToast());
    a.trophyPop.findViewById(R.id.TrophyDismissButton).performClick();
    assertFalse(a.trophyWindow.isShowing());
  }

  @Test
  public void coolDownDialogStepsSavesTimesAndTheMainListFollows() throws Exception {
    GodAlertActivity a = start("Cooler");
    // The cool-down panel stays hidden while no timer is set.
    assertEquals(View.GONE, a.findViewById(R.id.CoolDownLayout).getVisibility());
    shadowOf(a).clickMenuItem(R.id.menu_duels);
    AlertDialog d = dialog();
    ViewGroup rows = d.findViewById(R.id.CoolDownList);
    // The regex strips the "+1h", "-1m" style button labels, leaving each row's name and time.
    assertEquals("[Arena, 0min, Raid, 0min, Sparring, 0min, Dungeon, 0min]", texts(rows).toString().replaceAll(", [-+]1[hm]", ""));
    View arena = rows.getChildAt(0), raid = rows.getChildAt(1), dungeon = rows.getChildAt(3);
    // One hour up from 0 and then one minute down gives 59min, so the minute step crosses the
    // hour.
    arena.findViewById(R.id.CoolDownHourPlus).performClick();
    assertEquals("1h 0min", text(arena, R.id.CoolDownTime));
    arena.findViewById(R.id.CoolDownMinuteMinus).performClick();
    assertEquals("59min", text(arena, R.id.CoolDownTime));
    // Hour down on a row at 0min leaves it at zero, which is why raid never shows up in the main
    // list.
    raid.findViewById(R.id.CoolDownHourMinus).performClick();
    // Twenty-five hour presses stop at a day, shown as "1d 0min", and one minute down from that
    // reads "23h 59min".
    for (int i = 0; i < 25; i++) dungeon.findViewById(R.id.CoolDownHourPlus).performClick();
    assertEquals("1d 0min", text(dungeon, R.id.CoolDownTime));
    dungeon.findViewById(R.id.CoolDownMinuteMinus).performClick();
    assertEquals("23h 59min", text(dungeon, R.id.CoolDownTime));
    // Ticks the show-timer box, which the save stores under PREF key CoolDownShowTimer.
    d.findViewById(R.id.CoolDownShowTimer).performClick();
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(1, a.currentHero.getMinutesSinceDuel(a, "arena"));
    assertEquals(1, a.currentHero.getMinutesSinceDuel(a, "dungeon"));
    assertEquals(10081, a.currentHero.getMinutesSinceDuel(a, "boss_m"));
    assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean(a.getString(R.string.CoolDownShowTimer), false));
    // Only rows with time left reach the main list, in dialog order.
    assertEquals("[Arena, 59min, Dungeon, 23h 59min]", texts(a.findViewById(R.id.CoolDownMainList)).toString());
    assertEquals(View.GONE, a.findViewById(R.id.CoolDownAllAvailable).getVisibility());

    // Tapping the panel reopens the dialog with the saved times loaded, as the 59min check shows.
    a.findViewById(R.id.CoolDownLayout).performClick();
    rows = dialog().findViewById(R.id.CoolDownList);
    assertEquals("59min", text(rows.getChildAt(0), R.id.CoolDownTime));
    // Arena goes from 59min to zero, and dungeon goes up one hour, back down, then down 24 more,
    // ending at zero from any value up to a day.
    rows.getChildAt(0).findViewById(R.id.CoolDownHourMinus).performClick();
    rows.getChildAt(3).findViewById(R.id.CoolDownHourPlus).performClick();
    rows.getChildAt(3).findViewById(R.id.CoolDownHourMinus).performClick();
    for (int i = 0; i < 24; i++) rows.getChildAt(3).findViewById(R.id.CoolDownHourMinus).performClick();
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // With every time at zero the main list is empty and the all-available text takes its place.
    assertEquals("[]", texts(a.findViewById(R.id.CoolDownMainList)).toString());
    assertEquals(View.VISIBLE, a.findViewById(R.id.CoolDownAllAvailable).getVisibility());
  }

  @Test
  public void journalPanelShowsTheLastFourEitherWayAndOpensTheJournal() throws Exception {
    pref(R.string.PREF_SHOW_JOURNAL, true);
    // The stored journal begins with the god's name and holds six entries, e1 to e6.
    pref(R.string.HERO_JOURNAL, "Scribe!!!!!e1#####e2#####e3#####e4#####e5#####e6");
    GodAlertActivity a = start("Scribe");
    View panel = a.findViewById(R.id.JournalLayout);
    // Only the four newest entries are shown on the panel, newest first, while the dialog below
    // lists all six.
    assertEquals("[Journal, e6, e5, e4, e3]", texts(panel).toString());
    panel.performClick();
    assertEquals("[Scribe: Journal, e6, e5, e4, e3, e2, e1, OK]", texts(dialog().getWindow().getDecorView()).toString());
    // The direction switch shows oldest first, and pause then resume makes the activity reload
    // both preferences.
    pref(R.string.PREF_JOURNAL_DIRECTION, true);
    pref(R.string.HERO_JOURNAL, "Scribe!!!!!e1#####e2");
    controller.pause().resume();
    assertEquals("[Journal, e1, e2]", texts(panel).toString());
    shadowOf(a).clickMenuItem(R.id.menu_journal);
    assertEquals("[Scribe: Journal, e1, e2, OK]", texts(dialog().getWindow().getDecorView()).toString());
    pref(R.string.PREF_SHOW_JOURNAL, false);
    controller.pause().resume();
    // With the journal switched off the whole panel is GONE.
    assertEquals(View.GONE, panel.getVisibility());
  }

  @Test
  public void diaryMenuCopiesAndSharesTheLastEntry() throws Exception {
    GodAlertActivity a = start("Diarist");
    String last = "Traded three rusty spoons for a sandwich and called it a bargain.";
    // Position 0 is Copy, which puts the last diary entry on the clipboard and toasts.
    assertEquals("[Copy, Share, Send as monster phrase, Send as trader phrase, About sending phrases]", diaryMenu(a, 0).toString());
    assertEquals(last, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    // an item whose title has the same text in another String object
    ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
    // The title is a new String with equal text, so the item is matched by its text, not by object
    // identity.
    assertTrue(a.onContextItemSelected(new RoboMenuItem().setTitle(new String(a.getString(R.string.DiaryContextCopy)))));
    assertEquals(last, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    diaryMenu(a, 1);
    // Share starts a chooser that wraps the ACTION_SEND intent as EXTRA_INTENT.
    Intent chooser = shadowOf(a).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(last, send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void diaryPhraseIsSentFromTheMenuAndTheAnswerOrTheFailureIsShown() throws Exception {
    String json = new String(Files.readAllBytes(new File("stubs/example/gods/Quillwort.json").toPath()));
    // The entry holds spaces and an ampersand to check the URL encoding of the submitted phrase.
    GameWorld.write("gods/Sender.json", json.replaceFirst("\"diary_last\": \"[^\"]*\"", "\"diary_last\": \"A big rat & co\""));
    GodAlertActivity a = start("Sender");
    File received = new File(GameWorld.dir, "received.txt"), answer = new File(GameWorld.dir, "answer.txt");
    // Only the received log's length before this test is kept, so earlier requests in the same
    // file are skipped.
    long before = received.length();
    GameWorld.write("answer.txt", "Thanks, noted");
    // The proxy port is saved because the failure case below points it elsewhere, and the finally
    // block restores it for later tests.
    String port = System.getProperty("http.proxyPort");
    try {
      // long press on the diary, a send item, Send in its confirmation: the answer is shown
      for (int item : new int[] {2, 3}) {
        int toasts = ShadowToast.shownToastCount();
        diaryMenu(a, item);
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("A big rat & co"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameWorld.settle(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Thanks, noted", ShadowToast.getTextOfLatestToast());
      }
      String log = new String(Files.readAllBytes(received.toPath())).substring((int) before);
      // Spaces are encoded as + and & as %26, and the item picks phrase_type monsters or traders.
      assertTrue(log, log.startsWith("GET /api/submit.cgi?phrase_type=monsters&phrase=A+big+rat+%26+co&agent=godalert"));
      assertTrue(log, log.contains("\nGET /api/submit.cgi?phrase_type=traders&phrase=A+big+rat+%26+co&agent=godalert"));
      // Item 4 only opens the help dialog, with no request.
      diaryMenu(a, 4);
      assertEquals(a.getString(R.string.SendPhraseHelpTitle), shadowOf(dialog()).getTitle().toString());
      // Binding port 0 takes a free port, and the socket closes at the end of the try, so
      // connecting through that port is refused.
      try (ServerSocket closed = new ServerSocket(0)) {
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
      }
      confirm(a, "traders", "x");
      // The toast reports the ConnectException after its prefix.
      assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Sending failed: java.net.ConnectException"));
    } finally {
      System.setProperty("http.proxyPort", port);
      answer.delete();
    }
  }

  /** Answers the phrase confirmation dialog positively, as its Send button does, and waits for the toast. */
  private static void confirm(GodAlertActivity a, String type, String phrase) throws Exception {
    int toasts = ShadowToast.shownToastCount();
    // A plain dialog is shown only so that the listener has one to close, and the assert checks
    // that it was dismissed.
    AlertDialog shown = new AlertDialog.Builder(a).show();
    new GodConfirmListener(a, type, phrase).onClick(shown, DialogInterface.BUTTON_POSITIVE);
    assertFalse(shown.isShowing());
    // Waits for one toast more than before the click, the result of the send.
    GameWorld.settle(() -> ShadowToast.shownToastCount() > toasts);
  }

  @Test
  public void settingsButtonAndItemOpenPreferencesAndTheSoftButtonOpensTheMenu() throws Exception {
    GodAlertActivity a = start("Tinker");
    a.findViewById(R.id.SoftSettingsButton).performClick();
    // The settings button and the settings item both start the Preferences activity.
    assertEquals(Preferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    shadowOf(a).clickMenuItem(R.id.menu_settings);
    assertEquals(Preferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    // The item for the official client is missing here because no such package is installed.
    assertEquals("[Refresh, Settings, Duels, Journal]", softMenu(a).toString());
  }

  @Test
  public void officialClientItemShowsOnlyWhenInstalledAndLaunchesIt() throws Exception {
    GodAlertActivity a = start("Client");
    // Without the package the item is hidden from the panel, and choosing it anyway only toasts.
    assertFalse(softMenu(a).contains("Godville"));
    shadowOf(a).clickMenuItem(R.id.menu_godville);
    assertEquals("Godville app not found", ShadowToast.getTextOfLatestToast());
    String pkg = a.getString(R.string.OfficialClientPath);
    ShadowPackageManager pm = shadowOf(a.getPackageManager());
    ComponentName main = new ComponentName(pkg, pkg + ".Main");
    // The package needs a launcher activity and an icon before the client item counts it as
    // installed.
    pm.addActivityIfNotPresent(main);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    pm.addIntentFilterForActivity(main, launcher);
    pm.setApplicationIcon(pkg, new BitmapDrawable(a.getResources(), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
    // A fresh start is needed because the menu was built when the first activity was created.
    a = start("Client");
    assertEquals("[Refresh, Settings, Godville, Duels, Journal]", softMenu(a).toString());
    shadowOf(a).clickMenuItem(R.id.menu_godville);
    // The launch intent is aimed at the official package.
    assertEquals(pkg, shadowOf(a).getNextStartedActivity().getPackage());
  }

  @Test
  public void oneHeroPackHidesBothArrowsAndStaysOnItsHero() throws Exception {
    GodAlertActivity a = start("Loner");
    // With a single hero both god arrows are INVISIBLE, not GONE, so the layout keeps its space.
    assertEquals(View.INVISIBLE, a.findViewById(R.id.GodArrowLeft).getVisibility());
    assertEquals(View.INVISIBLE, a.findViewById(R.id.GodArrowRight).getVisibility());
    Hero hero = a.currentHero;
    a.findViewById(R.id.GodArrowLeft).performClick();
    a.findViewById(R.id.GodArrowRight).performClick();
    View diary = a.findViewById(R.id.DiaryLayout);
    // One swipe left to right and one right to left, each with down, middle move and up events, at
    // x 20 and 300.
    for (float[] swipe : new float[][] {{20, 300}, {300, 20}}) {
      diary.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, swipe[0], 10, 0));
      diary.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (swipe[0] + swipe[1]) / 2, 10, 0));
      diary.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, swipe[1], 10, 0));
      // The swipes must not leave the long-press flag set.
      assertFalse(a.LongPressFlag);
    }
    // Arrow taps and swipes keep the same Hero object, checked by identity.
    assertTrue(hero == a.currentHero);
    assertEquals("Loner", text(a.findViewById(R.id.MainLayout), R.id.GodName));
  }

  @Test
  public void notificationIntentSelectsItsGodAndAReportIntentMailsTheState() throws Exception {
    GodAlertActivity a = start("Herald");
    String pkg = a.getPackageName() + ".";
    controller.newIntent(new Intent(a, GodAlertActivity.class)
        .putExtra(pkg + "FROM_NOTIFICATION_POSTFIX", true).putExtra(pkg + "GOD_NAME_POSTFIX", "Herald"));
    assertEquals("Herald", a.currentHero.getGodName());
    assertEquals("Brannock", text(a.findViewById(R.id.MainLayout), R.id.HeroName));
    controller.newIntent(new Intent(a, GodAlertActivity.class)
        .putExtra(pkg + "FROM_NOTIFICATION_POSTFIX", true).putExtra(pkg + "GOD_NAME_POSTFIX", "Outsider"));
    // A god outside the pack is still shown, and PhraseCache then stores its name with a trailing
    // slash.
    assertEquals("Outsider", text(a.findViewById(R.id.MainLayout), R.id.GodName));
    assertEquals("Outsider/", PhraseCache.getGodName(a));
    // The report extra makes the activity start a message/rfc822 mail whose text includes its
    // state dump.
    controller.newIntent(new Intent(a, GodAlertActivity.class).putExtra("PREF_REPORT_ERROR", true));
    Intent mail = shadowOf(a).getNextStartedActivity();
    assertEquals("message/rfc822", mail.getType());
    assertEquals("author@godalert.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("GodAlert 1.0 problem report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App data: GodAlertActivity [UpdateLock="));
  }

  @Test
  public void developerMessageOfAPhraseUpdateIsShownOnceOnResume() throws Exception {
    String data = new String(Files.readAllBytes(new File("src/main/res/raw/game_data.txt").toPath()));
    // The check file names version 2 and where to fetch it, and the update copies the game data
    // raised to version 2 with a developer message added.
    GameWorld.write("check.txt", "<VERSION>2</VERSION><URL>http://data.example/update.txt</URL>");
    GameWorld.write("update.txt", data.replace("<VERSION>1</VERSION>", "<VERSION>2</VERSION><MESSAGE>New cities!</MESSAGE>"));
    try {
      GodAlertActivity a = start("Reader");
      // The wait ends once the message is stored in PrefDeveloperMessage.
      GameWorld.settle(() -> !PreferenceManager.getDefaultSharedPreferences(a).getString("PrefDeveloperMessage", "").isEmpty());
      controller.pause().resume();
      // Two pause/resume cycles, yet across all shown dialogs the message text appears just once.
      controller.pause().resume();
      List<String> news = new ArrayList<>();
      for (android.app.Dialog d : ShadowDialog.getShownDialogs()) news.addAll(texts(d.getWindow().getDecorView()));
      // Keeps only exact matches of the message with the suffix the app appends.
      news.retainAll(List.of("New cities!\n\n(These messages can be turned off in the settings.)"));
      assertEquals(1, news.size());
    } finally {
      new File(GameWorld.dir, "check.txt").delete();
      new File(GameWorld.dir, "update.txt").delete();
    }
  }

  @Test
  public void rotationKeepsThePackAndTheShownHero() throws Exception {
    GodAlertActivity a = start("Turner");
    // recreate acts like a rotation and returns a new activity instance.
    GodAlertActivity b = controller.recreate().get();
    assertNotSame(a, b);
    assertEquals("Turner", b.currentHero.getGodName());
    // Full info and the level text after recreation show the hero data was kept, not reset to a
    // short state.
    assertTrue(b.currentHero.isFullInfo());
    assertEquals("Brannock", text(b.findViewById(R.id.MainLayout), R.id.HeroName));
    assertEquals("27 (62%)", text(b.findViewById(R.id.MainLayout), R.id.LevelNum));
  }
}
