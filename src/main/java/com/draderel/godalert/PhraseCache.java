package com.draderel.godalert;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;

/**
 * Static cache of phrase sets read from PhraseStore, plus helpers for preference strings and
 * compatibility flags; all state is shared across callers.
 */
public final class PhraseCache {
  public static final Object lock = new Object();

  // set this to true to force the phrase cache to be cleared on the next
  // lookup
  public static boolean cacheStale = false;

  // cached copy of the phrase data version string
  private static String cachedVersion = "";
  // don't check version more than once per two minutes
  private static long lastVersionCheck = 0;

  // map icon drawables
  public static final int[] mapIcons = new int[] { R.drawable.map_city, R.drawable.map_boduny, R.drawable.map_trader_tent,
      R.drawable.map_pivnotaun, R.drawable.map_capital, R.drawable.map_city_trade, R.drawable.map_city_hram,
      R.drawable.map_city_sign_post, R.drawable.map_city_house, R.drawable.map_city_big_tent };

  // pairs of preference keys
  public static final String[][] prefKeyMap = { { "prefAlertDuelNotify", "PreferenceDuelNotify_arena" },
      { "prefAlertDuelNotifyField", "PreferenceDuelNotify_multi_monster" }, { "prefAlertDuelNotifyMonster", "PreferenceDuelNotify_boss" },
      { "prefAlertDuelNotifyReid", "PreferenceDuelNotify_boss_m" }, { "prefAlertDuelNotifyTraining", "PreferenceDuelNotify_challenge" },
      { "prefAlertDuelNotifyDungeon", "PreferenceDuelNotify_dungeon" },
      { "prefAlertDuelNotifyFieldPersistent", "PreferenceDuelPanic_multi_monster" },
      { "prefAlertDuelNotifyField", "PreferenceDuelGenericCritical_multi_monster" }, };

  /**
   * Maps a set name to a HashMap[], one map per phrase in the set, each from key to value.
   */
  private static HashMap phraseCache = new HashMap();

  /*
   * FUNCTION: countPhraseSetsById()
   *
   * Adaptor function that counts the phrases in a set whose name is given as
   * a string resource ID.
   */
  public static int countPhraseSetsById(final Context context, final int startResource) {
    // we must convert the resource ID to a phrase name...
    return countPhraseSets(context, context.getString(startResource));
  }

  // Looks up a value in the duels phrase set and converts it to a number.
  public static int getDuelNumber(final Context context, final int duelId, final int keyId) {
    // keyId names the key and duelId is the phrase index within the duels set.
    String valueText = getPhraseValue(context, R.string.GP_DUELS, duelId, keyId);
    return (Hero.parseIntSafe(valueText));
  }

  // Makes sure the cities phrase set is cached when the cache is empty, and
  // returns the cached version string.
  public static synchronized String getPhraseVersion(final Context context) {
    final String firstResource = context.getString(R.string.GP_CITIES);
    // The "NONE" lookup only triggers loading; its result is discarded, and nothing is loaded
    // while any set is already cached.
    if (phraseCache.isEmpty()) {
      getPhrase(context, firstResource, 0, "NONE");
    }
    // The version may be up to two minutes old, since getPhrase rechecks it at most that often.
    return (cachedVersion);
  }

  // Looks up a keyed value in a phrase set; the set name and the key are
  // given as string resource IDs.
  public static String getPhraseValue(final Context context, final int setId, final int index, final int keyId) {
    // setId names the set and keyId the key; index indexes the phrase within the set.
    final String setName = context.getString(setId);
    final String keyName = context.getString(keyId);
    return (getPhrase(context, setName, index, keyName));
  }

  /*
   * Reads (mode 1) or writes (mode 2) a string preference given by its
   * resource ID. Reading returns the stored value, with the passed value (or
   * "" when null) as default; writing returns the written value; any other
   * mode returns null.
   */
  public static final String getPreferenceString(final Context context, final int preferenceId, final int mode, final String value) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String stringValue = null;

    if (mode == 1) {
      if (value == null) {
        stringValue = "";
      } else {
        stringValue = value;
      }
      stringValue = sharedPreferences.getString(context.getString(preferenceId), stringValue);
    } else if (mode == 2) {
      SharedPreferences.Editor localEditor = sharedPreferences.edit();
      localEditor.putString(context.getString(preferenceId), value);
      // commit() writes to storage before returning, so the value is stored by the time this
      // method returns.
      localEditor.commit();
      stringValue = value;
    }
    return (stringValue);
  }

  /*
   * FUNCTION: getPhrase()
   * 
   * Simpler version of getPhrase, below. Fetches the "KEY" value of the first
   * phrase in the set.
   */
  public static String getPhrase(Context context, String phraseSet) {
    return (getPhrase(context, phraseSet, 0, null));
  }

  /*
   * FUNCTION: getPhrase()
   * 
   * Looks up a value in the cached phrase data. Each phrase set is cached as
   * an array of hashmaps, one for each phrase in the set, built from its
   * "key=value;" pairs. A missing key defaults to "KEY".
   * 
   * RETURNS: String with the answer, or an empty string when the set or key
   * is not found
   */
  private static synchronized String getPhrase(Context context, String phrase, int phraseNum, String phraseKey) {
    // Synchronized on the class, so concurrent lookups load and clear the cache one at a time.
    // Check the phrase data version at most once every two minutes, and
    // clear the whole cache when it changed.
    Long currentTime = System.currentTimeMillis();
    Long deltaTime = currentTime - lastVersionCheck;
    // 120000 ms is two minutes; lastVersionCheck starts at 0, so the very first call always
    // checks.
    if (deltaTime > 120000) {
      lastVersionCheck = currentTime;
      String newVersion = PhraseStore.getPhrase(context, "VERSION");
      // A changed version drops every cached set so each reloads from PhraseStore on its next
      // lookup.
      if (cachedVersion == null || !newVersion.equals(cachedVersion)) {
        phraseCache.clear();
      }
      cachedVersion = newVersion;
    }

    // Clear the cache if we've been told to
    boolean myCacheStale = cacheStale;
    // The flag is reset right after clearing, so one request clears the cache once.
    if (myCacheStale) {
      phraseCache.clear();
      cacheStale = false;
    }

    // A null key asks for the "KEY" entry, as the two-argument getPhrase does.
    if (phraseKey == null) {
      phraseKey = "KEY";
    }

    // Only the requested set is loaded; other cached sets stay as they are.
    if (phraseCache.isEmpty() || !phraseCache.containsKey(phrase)) {
      // not cached yet, so load the set
      String[] validPhrases = PhraseStore.getPhrases(context, phrase);

      // PhraseStore reports a missing set as one empty string; nothing is cached then, so the next
      // call tries again.
      if (validPhrases.length == 1 && validPhrases[0].equals("")) {
        Log.w("GC", "WARNING: DATASET NOT FOUND: " + phrase);
        return ("");
      }

      // fill in all the map elements
      HashMap[] fullPhraseArray = new HashMap[validPhrases.length];
      for (int i = 0; i < validPhrases.length; i++) {
        String oneSet = validPhrases[i];
        // Kill any TABS.
        oneSet = oneSet.replaceAll("\t", "");

        // Replace escaped delimiters with a marker before splitting.
        oneSet = oneSet.replaceAll("\\\\;", "%c%");
        // An escaped "\;" is hidden as %c% so split(";") keeps it inside the value, then restored
        // as ";": "a=x\;y;b=z" gives a -> "x;y" and b -> "z".
        String[] values = oneSet.split(";");
        HashMap newHash = new HashMap();
        for (int j = 0; j < values.length; j++) {
          // Only the text between the first and second "=" becomes the value; a key repeated
          // within one phrase keeps its last value.
          String[] miniValues = values[j].split("=");
          String pairKey = miniValues[0];
          String pairValue = (miniValues.length > 1) ? miniValues[1] : "";

          // put the escaped delimiters back in
          pairValue = pairValue.replaceAll("%c%", ";");
          newHash.put(pairKey, pairValue);
        }
        fullPhraseArray[i] = newHash;
      }

      phraseCache.put(phrase, fullPhraseArray);

    }

    // Key doesn't exist; return a blank string.
    if (phraseCache.isEmpty() || !((HashMap[]) (phraseCache.get(phrase)))[phraseNum].containsKey(phraseKey)) {
      return ("");
    }
    return ((String) ((HashMap[]) (phraseCache.get(phrase)))[phraseNum].get(phraseKey));
  }

  /*
   * Returns the first phrase of the default duel index set.
   */
  public static String getDefaultDuelIndex(Context context) {
    return (getPhrase(context, context.getString(R.string.GP_DUEL_DEFAULT_INDEX), 0, null));
  }

  /*
   * Checks whether all bits of flagValue are set in the compatibility
   * preference. Always false when any of the bits in 0x00100804 are set.
   */
  public static final boolean hasCompatibilityFlag(Context context, int flagValue) {
    final int compatibilityMask = 0x00100804;
    int compatibility = Hero.parseIntSafe(getPreferenceString(context, R.string.PREF_COMPATIBILITY, 1, null));
    // E.g. a stored 512 (0x200) with flagValue 512 gives true; 0x204 gives false, because 0x4
    // falls in the mask.
    return ((compatibility & compatibilityMask) <= 0 && (compatibility & flagValue) == flagValue);
  }

  /*
   * Returns the "KEY" value of every phrase in the given set.
   */
  public static String[] getPhraseEntries(Context context, String phraseSet) {
    // A set that can't be loaded counts as 0, giving a zero-length array.
    int nEntries = countPhraseSets(context, phraseSet);

    String[] validPhrases = new String[nEntries];
    for (int i = 0; i < nEntries; i++) {
      validPhrases[i] = getPhrase(context, phraseSet, i, null);
    }

    return (validPhrases);
  }

  /*
   * Finds the duel whose ID matches the given token.
   * 
   * RETURNS: zero-based duel index, or -1 when not found
   */
  public static int findDuelIndex(final Context context, final String token) {
    final String startId = context.getString(R.string.GP_DUELS);
    final String keyId = context.getString(R.string.GP_DUELS_ID);
    int duelIndex = -1;
    // The count is re-read each pass; when IDs repeat, the first match wins.
    for (int i = 0; i < countPhraseSets(context, startId); i++) {
      String thisToken = getPhrase(context, startId, i, keyId);
      if (thisToken.equals(token)) {
        duelIndex = i;
        break;
      }
    }

    return (duelIndex);
  }

  /**
   * Get the god name out of shared preferences.
   *
   * @param context
   * @return the god name
   */
  public static final String getGodName(Context context) {
    return (getPreferenceString(context, R.string.PREF_GODNAME, 1, null));
  }

  /**
   * Write the god name to preferences.
   *
   * @param context
   * @param name
   */
  public static final void setGodName(Context context, String name) {
    getPreferenceString(context, R.string.PREF_GODNAME, 2, name);
  }

  /*
   * Clears the 0x00001000 bit of the compatibility preference if it is set,
   * returning true in that case. Nothing is done while any of the bits in
   * 0x00100804 are set.
   */
  public static final boolean migrateCompatibilityFlag(Context context) {
    boolean result = false;

    final int compatibilityMask = 0x00100804;
    int compatibility = Hero.parseIntSafe(getPreferenceString(context, R.string.PREF_COMPATIBILITY, 1, null));
    if ((compatibility & compatibilityMask) <= 0) {
      int flag = 0x00001000;
      if ((compatibility & flag) == flag) {
        result = true;
        // Subtracting the masked bit clears only that bit, e.g. 0x1200 - 0x1000 = 0x200, written
        // back in decimal as "512".
        int newValue = compatibility - (compatibility & flag); // turn off the
                                                               // old bit
        getPreferenceString(context, R.string.PREF_COMPATIBILITY, 2, String.valueOf(newValue));
      }
    }
    return (result);
  }

  /**
   * Returns the "All Heroes" key string.
   */
  public static final String getAllHeroesKey(Context context) {
    return (context.getString(R.string.ALL_HEROES_KEY));
  }

  /*
   * Prefixes the given token with the package name and a dot. When the
   * package name can't be found, the token is returned unchanged.
   */
  public static final String makeFullName(Context context, String actionToken) {
    String packageName = "";
    try {
      // The token is prefixed with the app's own package, e.g. token X becomes packageName + ".X".
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      packageName = packageInfo.packageName + ".";
    } catch (PackageManager.NameNotFoundException e) {
      Log.w("GC", "makeFullName: can't get package name, using blank");
      packageName = "";
    }
    return (packageName + actionToken);
  }

  /*
   * Count the phrases in the given set, loading the set into the cache if it
   * isn't there.
   * 
   * RETURNS: Number of elements or 0 if the set can't be loaded
   */
  private static synchronized int countPhraseSets(Context context, String countText) {
    int count = 0;

    // A set missing from PhraseStore stays uncached here and counts as 0.
    if (phraseCache.isEmpty()) {
      getPhrase(context, countText, 0, "NONE");
    }

    // Other sets may be cached without this one, so load it once before giving
    // up; the class lock, as in getPhrase, keeps other threads from clearing
    // the cache in between.
    if (phraseCache.containsKey(countText)) {
      count = ((HashMap[]) phraseCache.get(countText)).length;
    } else {
      getPhrase(context, countText, 0, "NONE");
      if (phraseCache.containsKey(countText)) {
        count = ((HashMap[]) phraseCache.get(countText)).length;
      }
    }

    return (count);
  }
}
