/*
 * Checks what GodAlertActivity puts on screen for varied hero data. Each test writes a god's JSON
 * through GameWorld, sets the god name and starts a fresh activity, waiting until the status text
 * is filled and the spinner hidden. It then compares view texts, visibilities, progress-bar max
 * and progress, the status colour and its contrast, and the walking thumb image. The field a
 * always holds the latest started activity, so each new start in a test replaces it. Native
 * graphics mode gives real bitmaps, so the thumb can be compared pixel by pixel.
 */
package com.draderel.godalert;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The main screen as GodAlertActivity shows it after its own refresh from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private GodAlertActivity a;

  private void start(String god) throws Exception {
    GameWorld.start();
    PhraseCache.setGodName(ctx, god);
    // A local copy is kept because the lambda below needs an effectively final variable.
    GodAlertActivity started = Robolectric.buildActivity(GodAlertActivity.class).setup().get();
    a = started;
    // The condition needs a filled status and a hidden spinner, so both data and error results
    // count as done.
    GameWorld.settle(() -> text(R.id.Status).length() > 0 && started.updateSpinner.getVisibility() != VISIBLE);
  }

  private String text(int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private void texts(Object... idAndText) {
    // Arguments alternate between a view id and its expected text.
    for (int i = 0; i < idAndText.length; i += 2) assertEquals(idAndText[i + 1], text((Integer) idAndText[i]));
  }

  private void shown(int visibility, int... ids) {
    // The resource entry name is the assert message, so a failure names the view.
    for (int id : ids) assertEquals(a.getResources().getResourceEntryName(id), visibility, a.findViewById(id).getVisibility());
  }

  private void bar(int id, int max, int progress) {
    ProgressBar bar = (ProgressBar) a.findViewById(id);
    // Max and progress are joined into one string, so one mismatch shows both.
    assertEquals(max + "/" + progress, bar.getMax() + "/" + bar.getProgress());
  }

  private void status(int text, int color) {
    assertEquals(ctx.getString(text), text(R.id.Status));
    assertEquals(ctx.getColor(color), ((ColorDrawable) a.findViewById(R.id.Status).getBackground()).getColor());
    // readable: a contrast ratio of at least 4.5 between the text and its status colour
    float fore = Color.luminance(((TextView) a.findViewById(R.id.Status)).getCurrentTextColor()), back = Color.luminance(ctx.getColor(color));
    // The WCAG ratio (L1 + 0.05) / (L2 + 0.05) >= 4.5, multiplied out to avoid division.
    assertTrue(Math.max(fore, back) + .05 >= 4.5 * (Math.min(fore, back) + .05));
  }

  private void pref(int key, Object value) {
    SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
    if (value instanceof Boolean) e.putBoolean(ctx.getString(key), (Boolean) value);
    else if (value instanceof Long) e.putLong(ctx.getString(key), (Long) value);
    else e.putString(ctx.getString(key), (String) value);
    e.commit();
  }

  private void thumbIs(int drawable) {
    Bitmap thumb = ((BitmapDrawable) ((SeekBar) a.findViewById(R.id.LocaleBar)).getThumb()).getBitmap();
    Bitmap icon = BitmapFactory.decodeResource(a.getResources(), drawable);
    // The resource icon is scaled to the thumb's size before comparing, since the thumb may be
    // resized.
    assertTrue(Bitmap.createScaledBitmap(icon, thumb.getWidth(), thumb.getHeight(), true).sameAs(thumb));
  }

  @Test
  public void wholeHeroInTown() throws Exception {
    GameWorld.hero("Quillwort", "savings_completed_at", "\"2020-02-02\"", "ark_completed_at", "\"2021-03-03\"",
        "pet", "{\"pet_name\": \"Mossback\", \"pet_class\": \"pond turtle\", \"pet_level\": 4, \"wounded\": true}");
    start("Quillwort");
    texts(R.id.GodName, "Quillwort", R.id.GodAndHeroTag, "Quillwort and Brannock", R.id.HeroNameTag, "Hero",
        R.id.HeroName, "Brannock", R.id.HealthNum, "84/120", R.id.LevelNum, "27 (62%)", R.id.TraderLevelNumber, "3",
        R.id.InventoryText, "4/25 (2/1)", R.id.GuildName, "Order of the Teapot", R.id.GuildPosition, "(steward)",
        R.id.GoldApprox, "около 3 тысяч монет", R.id.MottoText, "Slow and steady, mostly slow",
        R.id.AlignmentText, "mostly kind", R.id.QuestText, "fetch a lost compass for the lighthouse keeper",
        R.id.QuestProgressText, "40%", R.id.GodPowerText, "70%", R.id.LocaleTag, "Town", R.id.LocaleDetails, "Mossgate",
        R.id.BricksTag, "Temple done", R.id.BricksValue, "2019-05-04 10:00", R.id.WoodTag, "Wood", R.id.WoodValue, "312",
        R.id.SavingsValue, "2020-02-02", R.id.BeastsValue, "6/4", R.id.ArenaValue, "5/3", R.id.PetNameText, "Mossback",
        R.id.PetClassText, "pond turtle", R.id.PetLevelText, "4", R.id.AuraValue, "Gentle Breeze",
        R.id.LastDiaryRecord, "Traded three rusty spoons for a sandwich and called it a bargain.");
    // The update time is dd-MM-yyyy followed by " at " and a clock time.
    assertTrue(text(R.id.LastUpdateText).matches("\\d\\d-\\d\\d-\\d{4} at \\d\\d:\\d\\d:\\d\\d"));
    status(R.string.statusInTown, R.color.BEIGE);
    bar(R.id.LevelBar, 100, 62);
    // The inventory text "4/25 (2/1)" sets the bar to max 25, progress 2 and secondary progress 4.
    bar(R.id.InventoryBar, 25, 2);
    assertEquals(4, ((ProgressBar) a.findViewById(R.id.InventoryBar)).getSecondaryProgress());
    bar(R.id.QuestProgressBar, 100, 40);
    bar(R.id.GodPowerBar, 200, 70);
    shown(VISIBLE, R.id.TraderLevelLayout, R.id.WoodLayout, R.id.SavingsLayout, R.id.BeastsLayout, R.id.GuildLayout,
        R.id.PetLayout, R.id.PetLevelLayout, R.id.PetStatusLayout, R.id.AuraLayout, R.id.LocaleLayout);
    shown(GONE, R.id.WalkingLayout);
  }

  @Test
  public void heroOnTheRoadBetweenTwoCities() throws Exception {
    // As the service leaves them: notifications on, its next run due, the last directions.
    pref(R.string.PREF_NOTIFICATION_MASTER, true);
    // A worry time two minutes ahead marks the background service's next run as due.
    pref(R.string.PREF_WORRY_TIME, System.currentTimeMillis() + 120000L);
    pref(R.string.PREF_LAST_DIRECTION_SET, "Rover:-1###Sleeper:1");
    GameWorld.hero("Rover", "gender", "\"female\"", "town_name", "\"\"", "distance", "17", "bricks_cnt", "420",
        "clan", "\"\"", "aura", "\"\"", "pet", "null");
    start("Rover");
    texts(R.id.HeroNameTag, "Heroine", R.id.LocaleTag, "Milestone, going on", R.id.LocaleDetails, "17",
        R.id.BricksTag, "Bricks", R.id.BricksValue, "420", R.id.CityLeft, "Mossgate(27) ", R.id.CityRight, "Quillhaven(12) ");
    status(R.string.statusMoveForward, R.color.BEIGE);
    shown(GONE, R.id.WoodLayout, R.id.SavingsLayout, R.id.TraderLevelLayout, R.id.BeastsLayout, R.id.GuildLayout,
        R.id.AuraLayout, R.id.PetLayout);
    shown(VISIBLE, R.id.WalkingLayout);
    // Max 14 and progress 9; the second start shows 5, which is 14 minus 9, so the opposite
    // direction mirrors the bar.
    bar(R.id.LocaleBar, 14, 9);
    thumbIs(R.drawable.walking_left);

    pref(R.string.PREF_DIRECTION, true);
    // An expired hero gets the grey expired status and the sleeping thumb instead of the walking
    // one.
    GameWorld.hero("Sleeper", "town_name", "\"\"", "distance", "17", "expired", "true");
    start("Sleeper");
    texts(R.id.LocaleTag, "Milestone, going back", R.id.CityLeft, "Quillhaven(12) ", R.id.CityRight, "Mossgate(27) ");
    status(R.string.Status_Expired, R.color.GREY);
    bar(R.id.LocaleBar, 14, 5);
    thumbIs(R.drawable.walking_sleep);
  }

  @Test
  public void healthBarColourByThirtyAndSeventyPercent() throws Exception {
    int[] bars = {R.id.HealthBarRed, R.id.HealthBarYellow, R.id.HealthBarGreen};
    // Pairs of health out of 120 and the expected bar: 35 (29%) red, 36 (30%) yellow, 83 (69%)
    // yellow, 84 (70%) green, 0 red.
    int[][] cases = {{35, 0}, {36, 1}, {83, 1}, {84, 2}, {0, 0}};
    for (int[] c : cases) {
      GameWorld.hero("Health" + c[0], "health", "" + c[0]);
      start("Health" + c[0]);
      for (int i = 0; i < 3; i++) shown(i == c[1] ? VISIBLE : GONE, bars[i]);
      bar(bars[c[1]], 120, c[0]);
    }
    // The last case, health 0, also sets the dead status on a black background.
    status(R.string.HeroDeadM, R.color.BLACK);
  }

  @Test
  public void errorStatuses() throws Exception {
    // An empty file gives the empty-data status, truncated JSON the bad-data status, and an empty
    // god name the no-god status, all purple.
    GameWorld.write("gods/Hollow.json", "");
    start("Hollow");
    status(R.string.EmptyXMLError, R.color.PURPLE);
    GameWorld.write("gods/Garbled.json", "{\"name\": \"Bran");
    start("Garbled");
    status(R.string.BadDataRead, R.color.PURPLE);
    start("");
    status(R.string.NoGodError, R.color.PURPLE);
  }

  @Test
  public void refreshMenuItemAndTapOnLastUpdate() throws Exception {
    start("Latecomer");
    // The first start finds no file for this god, so the status is the not-found error.
    status(R.string.FileNotFoundError, R.color.PURPLE);
    GameWorld.hero("Latecomer");
    shadowOf(a).clickMenuItem(R.id.menu_refresh);
    // The refresh item reloads after the file is written, and the wait ends on the new hero name.
    GameWorld.settle(() -> text(R.id.HeroName).equals("Brannock") && a.updateSpinner.getVisibility() != VISIBLE);
    status(R.string.statusInTown, R.color.BEIGE);
    // A second refresh within 20 s is refused: the data stays, the update time gets a dot.
    String updated = text(R.id.LastUpdateText);
    GameWorld.hero("Latecomer", "motto", "\"Changed\"");
    a.findViewById(R.id.LastUpdateText).performClick();
    GameWorld.settle(() -> text(R.id.LastUpdateText).endsWith(" ."));
    texts(R.id.LastUpdateText, updated + " .", R.id.MottoText, "Slow and steady, mostly slow");
  }

  @Test
  public void partialDataHidesTheDetailPanels() throws Exception {
    GameWorld.write("gods/Partial.json",
        Files.readString(Path.of("stubs/example/gods/Quillwort.json")).replaceAll("\\s*\"health\": 84,", ""));
    start("Partial");
    status(R.string.ShortAPI, R.color.BLUE);
    texts(R.id.HeroName, "Brannock", R.id.LevelNum, "27");
    shown(GONE, R.id.HealthLayout, R.id.GodPowerLayout, R.id.InventoryLayout, R.id.QuestProgressBar,
        R.id.QuestProgressText, R.id.LocaleLayout, R.id.LevelBar, R.id.DiaryLayout);
  }

  @Test
  public void fontSizeAndColumnsTakeEffectOnTheNextStart() throws Exception {
    GameWorld.hero("Quillwort");
    start("Quillwort");
    // Portrait font 20 and two columns are set after the first start, so run 0 still shows 14 sp
    // in one column.
    pref(R.string.PREF_FONT_PORT, "20");
    pref(R.string.PREF_COLS_PORT, true);
    float density = a.getResources().getDisplayMetrics().scaledDensity;
    String[] expected = {"14.0 1", "20.0 2", "24.0 1"};
    for (int run = 0; run < 3; run++) {
      if (run == 2) {
        // The last run switches to landscape, where font 99 comes out as 24 sp, so large values
        // are capped.
        RuntimeEnvironment.setQualifiers("+land");
        pref(R.string.PREF_FONT_LAND, "99");
        pref(R.string.PREF_COLS_LAND, false);
      }
      if (run > 0) start("Quillwort");
      // One column means HealthLayout sits directly in MainLayout; with two it is nested one level
      // deeper.
      boolean oneColumn = a.findViewById(R.id.HealthLayout).getParent() == a.findViewById(R.id.MainLayout);
      // Dividing by scaledDensity turns the pixel size back into sp.
      assertEquals(expected[run], ((TextView) a.findViewById(R.id.MottoText)).getTextSize() / density + (oneColumn ? " 1" : " 2"));
    }
  }
}
