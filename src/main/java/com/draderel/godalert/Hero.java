/*
 * Holds the state of one god's hero as read from a web API, and turns changes in that state into
 * notification decisions, journal entries and stored duel times. refresh is the entry point: under
 * heroLock it reads the user's preferences, downloads and parses the JSON document (and, on full
 * refreshes, the news page), then fills the display fields, direction of travel, duel and
 * cool-down state and the trophy list. The check...Alert methods read the fields refresh fills,
 * compare a preference with another Hero h passed in as the earlier state, and use the bit result
 * of evaluateNotification to say whether a new notification is due; the matching
 * set...NotificationId methods store the posted id so a later check can cancel it. Journal text
 * and duel times live in the default SharedPreferences as strings with their own separators. The
 * cool-down maps are transient JSON objects that serializeNotifications and
 * deserializeNotifications move to and from persisted strings.
 */
package com.draderel.godalert;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class representing a "hero"
 *  It is stored as a "Serialized Object" between refreshes
 */
public final class Hero implements Serializable
{
	/**
	 * cdDuelType keeps the fight type seen at the previous full refresh, so the cool-down code can
	 * tell the refresh where a duel starts from the one where it ends; cdDuelStarted turns true
	 * once arena_fight is seen during that duel.
	 */
	private String cdDuelType = "";
	/**
	 * lastCoolDownRefresh turns true once the GodAnimal report is answered with "Ok", which stops
	 * further reports; a refresh with GodAnimal at 0 clears it.
	 */
	private boolean cdDuelStarted = false, lastCoolDownRefresh = false;
	
	private boolean fullInfo = false;			//Does it have full info
	private boolean inDuel = false;				//Are we in a duel? (Hard duel check)
	private String duelType = "";				//This is NOT equivalent of inDuel!!!!
	private int duelIndex = 0;					//This is NOT equivalent of inDuel!!!!
	private boolean fieldDuelPersist = false;
	private int needNotifications = 1;			// 1 = all notifications, 2 = critical ones only
	private boolean virgin = true;				// This is first check since startup
	private String prevGodName = "";
	
	private String godName = "";
	private String godToken = "";

	/**
	 * jsonText is the entity-decoded form of jsonRaw; refresh sets both to null in its finally
	 * block, so they hold data only while a refresh runs.
	 */
	private String xmlText = "";	//XML
	private String jsonText = "", jsonRaw = "";
	/**
	 * Lazy parse cache of jsonText shared by the getJson helpers; transient, and cleared at the
	 * end of every refresh.
	 */
	private transient JSONObject parsedJson = null;
	private int jsonCount = 0;				//Number of JSON documents fetched
	private String xmlRaw = "";  //Unprocessed XML, for debugging
	
	private transient String newsPage = null;    //Today's newspaper - don't serialize
	/**
	 * lastPaperTime is the millisecond time of the last download attempt; lastPaperDate is the
	 * UTC+4 day string stored when the issue number last changed. fetchNewspaper uses both to
	 * limit downloads.
	 */
	private int lastPaperIssue = 0;
	private String lastPaperDate;
	private long lastPaperTime;
			
	private String heroName = "";
	private String status = "";
	/**
	 * Holds a color resource id: refresh starts with BEIGE, then uses PURPLE for errors, BLUE for
	 * partial data, ORANGE for a pending duel, RED for an ongoing one, GREY when expired and BLACK
	 * when health is 0.
	 */
	private int statusColor = R.color.BLACK;
	private String healthTag = "";
	private int level = 0, traderLevel = 0;
	private int levelProgress = 0;
	private int maxHealth = 0;
	private int intHealth = 0;
	
	private int inventory = 0;
	private int maxInventory = 0;
	private int boldInventory = 0;
	private int activeInventory = 0;
	private String inventoryText = "";
	
	private String guildName = "";
	private String guildPosition = "";
	/**
	 * goldApprox is the raw text from the document; goldInt is the number refresh estimates from
	 * it, or -1 when the text could not be read.
	 */
	private String goldApprox = "";
	private int goldInt = 0;
	private String motto = "";
	private String alignment = "";
	private String quest = "";
	private int questProgress = 0;
	private String questProgressText = "";
	private int godPower = 0;
	/**
	 * Becomes 200 once savings are completed and 100 otherwise.
	 */
	private int maxGodPower = 100;
	private String godPowerText = "";
	
	private String localeTag = "";
	/**
	 * In town this is the town name; on the road it is the distance text. The position checks
	 * parse it as an int milestone.
	 */
	private String localeDetails = "";
	private boolean inCity = false;
	
	private String bricksTag = "", bricksValue = "";
	private boolean templeComplete = false;

	private boolean savingsComplete = false, arkComplete = false;

	private String savingsCompleteText = "";
	private String woodTag = "", woodValue = "";

	private int arenaWon = 0, 
				arenaLost = 0;
	private String arenaText = "";
	
	private String savingsText = "";
	
	private int beastsM = 0,
				beastsF = 0;
	private String beastsText = "";
	
	private String gender;
	
	private String petName = "", petClass = "";
	private int petLevel = 0; 
	private boolean petWounded = false;
		
	private String lastRecord = "";
	
	private String auraText = "";

	private boolean traderTent = false;
	private boolean traderNotification = false;
	private boolean traderNotified = false;
	private int traderNotificationId = 0;
	/**
	 * Milestone and diary text where a trade was last caught; -1 and "" mean none.
	 */
	private int lastTradePosition = -1;
	private String lastTradePhrase = "";

	private boolean modNotification = false;
	private boolean modNotified = false;
	/**
	 * The last...Position fields hold the milestone where each monster kind was last caught, and
	 * -1 when nothing is held.
	 */
	private int modNotificationId = 0, lastModPosition = -1, lastTrophyMonsterPosition = -1, lastSpecialMonsterPosition = -1;
	private String capital = "\u0413\u043e\u0434\u0432\u0438\u043b\u043b\u044c";
	/**
	 * Host used for both the API address and the news address.
	 */
	private String domainBase = "godville.net"; 
	
	/**
	 * Read from preferences on each refresh; 0 turns the god power alert off.
	 */
	private int godPowerThreshold = 0;
	private boolean godPowerNotified = false;
	private int godPowerNotificationId = 0;
	
	private boolean duelNotified = false;
	private int duelNotificationId = 0;
	private boolean duelWaitNotified = false;
	private int duelWaitNotificationId = 0;
	/**
	 * Becomes true when an arena fight ends and stays true until a refresh reports a fight type;
	 * while set, the pending-duel status and the wait alert are skipped.
	 */
	private boolean recentDuel = false;
	
	/**
	 * Health threshold from preferences; refresh may raise it for a duel or a special quest.
	 */
	private int healthNotification = 0;
	private boolean healthNotified = false;
	private int healthNotificationId = 0;
	
	private boolean expired = false;
	private boolean expiredNotification = false;
	private boolean expiredNotified = false;
	private int expiredNotificationId = 0;

	/**
	 * These maps are transient, so the three ...String fields below carry their content through
	 * serialization.
	 */
	private transient JSONObject coolDownNotificationJson = new JSONObject();
	private transient JSONObject coolDownNotifiedJson = new JSONObject();
	private transient JSONObject coolDownNotificationIdJson = new JSONObject();
	
	private String coolDownNotificationString = "";
	private String coolDownNotifiedString = "";
	private String coolDownNotificationIdString = "";

	/**
	 * JSON snapshot of the tracked values from the last full refresh, plus "check":true;
	 * processJournalRules compares against it.
	 */
	private String journalList = "";
	
	private boolean trophyMonsterNotification = false;
	private boolean trophyMonsterNotified = false;
	private int trophyMonsterNotificationId = 0;
	
	private boolean specialMonsterNotification = false;
	private boolean specialMonsterNotified = false;
	private int specialMonsterNotificationId = 0;
	
	private boolean deathNotification = false;
	private boolean deathNotified = false;
	private int deathNotificationId = 0;
	
	private boolean woundedNotification = false;
	private boolean woundedNotified = false;
	private int woundedNotificationId = 0;
	
	private int questNotification = 0;
	private boolean questNotified = false;
	private int questNotificationId = 0;
	
	private boolean miniQuestNotification = false;
	private boolean miniQuestNotified = false;
	private int miniQuestNotificationId = 0;
	
	private boolean guildQuestNotification = false;
	private boolean guildQuestNotified = false;
	private int guildQuestNotificationId = 0;
	
	private int moneyNotification = 0;
	private boolean moneyNotified = false;
	private int moneyNotificationId = 0;
	
	private boolean cityNotification = false;
	private boolean cityNotified = false;
	private int cityNotificationId = 0;
	
	private boolean capitalNotification = false;
	private boolean capitalNotified = false;
	private int capitalNotificationId = 0;
	
	private boolean targetCityNotification = false;
	private boolean targetCityNotified = false;
	private int targetCityNotificationId = 0;
	
	private String targetCityList = "";
	/**
	 * nearCity is the GP_CITIES index chosen by updateNearCity, -1 for none. cityQuestClear is set
	 * when quest progress rises and cleared on entering a town. everBeenToCity is set on entering
	 * a town and cleared on expiry.
	 */
	private int nearCity = -1;
	private boolean cityQuestClear = false, everBeenToCity = false;
	private boolean cityExitNotification = false;
	private boolean cityExitNotified = false;
	private int cityExitNotificationId = 0;
	
	private boolean uTurnNotification = false;
	private boolean uTurnNotified = false;
	private int uTurnNotificationId = 0;
	
	private boolean defectNotification = false;
	private boolean defectNotified = false;
	private int defectNotificationId = 0;
	
	private boolean auraNotification = false;
	private boolean auraNotified = false;
	private int auraNotificationId = 0;
	
	private boolean tammableNotification = false;
	private boolean tammableLevel = false;
	private boolean tammableNotified = false;
	private int lastTammablePosition = -1;
	private int tammableNotificationId = 0;
	
	/**
	 * Has maxInventory slots; after updateTrophies each trophy sits at the index equal to its
	 * position where possible, and null slots are empty.
	 */
	private TrophyInfo[] trophyList;
		
	private String lastUpdate = "xx-xx-xxxx --:--";
	/**
	 * Millisecond time of the last successful fetch; it drives the 20 second throttle in refresh.
	 */
	private long lastRefresh = 0L;
	
	/**
	 * Trophies whose alert just became due; takeNewTrophies hands them out.
	 */
	private TrophyInfo[] newTrophies = null;
	
	/**
	 * -1 until the first road reading, and 0 after a town.
	 */
	private int lastKnownMilestone = -1;
	/**
	 * -1 is shown as forward, +1 as back, and 0 means unknown.
	 */
	private int direction = 0;
	
	/**
	 * Lowercase names taken from the news page on full refreshes; null until a download succeeds.
	 */
	private String[] monsterOfTheDay = null;
	private String[] trophyOfTheDay = null;
	
	private String[] tammableMonsters = null;
	/**
	 * Four ints per pet: minimum and maximum level without the ark, then minimum and maximum with
	 * it.
	 */
	private int[][] tammableLevels = null;
	
	private String[] trophyMonsters = null;
	private String[] specialMonsters = null;
	
	private boolean hasInventory = false;		//True if the API returned an inventory object
	/**
	 * Within this class only refresh takes this lock, and it holds it for the whole refresh.
	 */
	Lock heroLock = new ReentrantLock();			//Lock required to set values of this object
	private boolean modFight;
	
//==========================
// MISC FUNCTIONS
//==========================
	
	
	public final static int parseIntSafe(String s)
	{
		// Any text Integer.parseInt rejects, including null, "12a" or a value past int range such
		// as "3000000000", gives 0, so a caller cannot tell a real 0 from bad input; thresholds
		// and counts rely on this to default to 0.
		int r=0;
		
		if(s=="")return 0;
		
		try
		{
			r=Integer.parseInt(s);
		}
		catch(NumberFormatException e)
		{
			r=0;
		}
		
		return r;
	}

	/**
	 * Long twin of parseIntSafe, used for millisecond times read back from stored strings;
	 * unparsable text gives 0, which makes the stored time look very old.
	 */
	public final static Long parseLongSafe(String s)
	{
		Long r=0L;
		
		if(s=="")return 0L;
		
		try
		{
			r=Long.parseLong(s);
		}
		catch(NumberFormatException e)
		{
			r=0L;
		}
		
		return r;
	}
	
	/**
	 * Shortens with truncating integer division: 2500000 becomes "2M", 1999 becomes "1K" and 999
	 * stays "999"; a negative amount never gets a suffix, so -5000 prints as "-5000".
	 */
	public final static String formatAmount(final int amount) {
		if(amount>=1000000) return amount/1000000+"M";
		if(amount>=1000) return amount/1000+"K";
		return amount+"";
	}
	

	//Returns the female string for female heroes, the male one otherwise
	public final String getGenderedString(int rMale, int rFemale, Context me)
	{
		// Only the exact text "female" picks rFemale; anything else, including the empty string
		// the constructor sets, picks the male resource.
		if(gender.equals("female"))
			return me.getString(rFemale);
		else
			return me.getString(rMale);
	}
		
	/**
	 * Searches lastRecord, the latest diary text, for a name from nameArray and returns that
	 * name's index, or -1 for none. The search is off in town and while a trader tent is active.
	 * lastPos is the milestone of the previous catch: while localeDetails still parses to it, 0
	 * comes back without any scan, so the caller's state holds for that milestone.
	 */
	private int findWantedMonster(final Context me, final String nameArray[], final String[] excludeArray, final int lastPos)
	{
		if(inCity || traderTent) return -1;
		if(nameArray==null) return -1;
		if(lastPos==parseIntSafe(localeDetails)) return 0;		//lastPos is where we last caught the monster
																//Keep the state while we stay at that milestone
		for(int i=0;i<nameArray.length;i++)
		{
			// Names are tried in array order and matched as lowercase substrings, so the first
			// listed name found wins; with the names "rat" and "pirate", the record "a pirate
			// ship" returns index 0, because "rat" sits inside "pirate".
			final String n=nameArray[i].toLowerCase();
			// Once a name matches, any rejection below (a quoted occurrence, a monster/pet phrase
			// or an exclude phrase) returns -1 for the whole search rather than trying the next
			// name. Exclude phrases are regexes matched against the record in its original case,
			// unlike the lowercase checks.
			if(lastRecord.toLowerCase().indexOf(n)>=0)
			{
				//======== FIRST, we make sure this is not a quoted 
				if(containsQuotedWord(lastRecord.toLowerCase(), n)) return -1;
				
				//======== Check for monster/pet collision
				if(n.toLowerCase().equals(petClass.toLowerCase())) {
					// When the name equals the pet's class, the record may be about the pet, so a
					// match with any MonsterAndPet phrase, lowercased and used as a regex, rejects
					// it.
					String[] mpexcludes=PhraseCache.getPhraseEntries(me, "MonsterAndPet");
					for(String s:mpexcludes)
						if(lastRecord.toLowerCase().matches(".*"+s.toLowerCase()+".*"))
							return -1;
				}
				
				//======== Check for exclude the phrases
				if(excludeArray!=null) 
					for(String s:excludeArray) 
						if(lastRecord.matches(".*"+s+".*"))
							return -1;
				
				// ---- OK, so we have a victim to report
				return i;
			}
		}
		
		// Reached when no name occurs in the record, including when nameArray is empty.
		return -1;
	}
		
	/**
	 * Says whether word lies between a « and a later » in text; "he said «a wolf» and left" with
	 * "wolf" gives true. word is spliced into the regex as is, so its metacharacters take effect,
	 * and the two quote marks may belong to different quoted parts as long as « comes before the
	 * word and » after it.
	 */
	private static boolean containsQuotedWord(final String text, final String word)
	{
		return text.matches(".*\u00ab.*"+word+".*\u00bb.*");
	}

	/**
	 * A quest is special when its text holds either the "(мини)" or the "(гильд)" marker; refresh
	 * then forces the forward direction, and the U-turn alert is blocked.
	 */
	private boolean hasSpecialQuest()
	{
		return quest.contains("(мини)")||quest.contains("(гильд)");
	}

	//Result bits: 2 = notification stays active, 1 = notification must be posted now
	private int applyNotification(boolean needThis, boolean notified, int notificationId, Context me)			//Notify but not critical
	{		
		// Non-critical form: with needNotifications 2 (critical only) the result is always 0, and
		// any shown notification is cancelled.
		return evaluateNotification(needThis, notified, notificationId, me, false);		
	}
	
	/**
	 * Returns a bit set: 3 when the notification is needed and not yet marked notified (post it
	 * now), 2 when needed and already notified (keep it), 0 when not needed or filtered by the
	 * mode. needNotifications 1 lets everything through, 2 only calls with isCritical, and any
	 * other value blocks all of them. Example: mode 2, isCritical false, needThis true gives 0 and
	 * cancels the old notification.
	 */
	private int evaluateNotification(boolean needThis, boolean notified, int notificationId, Context me, boolean isCritical)
	{
		int ret=2;			//Already notified
		
		if(needThis && (needNotifications==1 || (needNotifications==2 && isCritical)))
		{
			if(!notified)
			{
				// The old id is cancelled before a new post, so the same alert does not show
				// twice.
				cancelNotification(notificationId, me);
				ret=3;		//Needs a new notification
			}
		}
		else
		{
			cancelNotification(notificationId, me);
			ret=0;
		}
		
		return ret;
	}
	
	/**
	 * Id 0 means nothing posted; the checks store 0 whenever bit 2 is lost, so it is skipped
	 * instead of being passed to NotificationManager.cancel.
	 */
	private static void cancelNotification(int notificationId, Context me)
	{
		if(notificationId!=0) {
			NotificationManager manager = (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(notificationId);
		}
	}

	//Builds an inventory-like object out of an "activatables" array
	private static JSONObject toInventoryJson(JSONArray aa) throws JSONException {
		// Turns a flat list of item names into the shape of the inventory object, one entry per
		// distinct name with a count: ["a","b","a"] becomes a {cnt 2, pos 1} and b {cnt 1, pos 2},
		// where pos is the 1-based index of the first occurrence.
		JSONObject j=new JSONObject();
		
		for(int i=0;i<aa.length();i++)
		{
			String s=aa.getString(i);
			if(j.has(s))	//We found the s in the array, means we have more than one
			{
				JSONObject jj=j.getJSONObject(s);
				jj.put("cnt", jj.getInt("cnt")+1 );
				j.put(s, jj);
			}
			else
			{
				JSONObject jj=new JSONObject();
				jj.put("cnt",1);
				jj.put("pos", i+1);
				// With these fixed values each activatable counts as bold (price above 0) and as
				// user-activatable in updateTrophies, needing 50 god power and using its name as
				// description.
				jj.put("price", 101);
				jj.put("activate_by_user", true);
				jj.put("needs_godpower", 50);
				
				jj.put("description", s);
				j.put(s, jj);
			}
		}
		
		return j;
	}
	
	private void setBeastsText(int beastsM,
								int beastsF)
	{
		beastsText=beastsM+"/"+beastsF;
	}
	
	private void setArenaText(int arenaWon,
								int arenaLost)
	{
		arenaText=arenaWon+"/"+arenaLost;
	}
	
	private void setWoodTag(String tag, String value)
	{
		woodTag=tag;
		woodValue=value;
	}
	
	/**
	 * Entering a town clears cityQuestClear and records the visit; both flags feed
	 * checkCityExitAlert. Leaving a town changes only inCity.
	 */
	private void setInCity(boolean f)
	{
		inCity=f;
		
		if(f)
		{
			cityQuestClear=false;	//Lose the quest clear flag
			everBeenToCity=true;
		}
	}
	
	/**
	 * Expiry forgets the town visit, so the city-exit alert needs a new visit afterwards.
	 */
	private void setExpiredFlag(boolean flag)
	{
		expired=flag;
		
		if(flag)
		{
			everBeenToCity=false;		//Lose the everBeenToCity flag if expired.
		}
	}
	
	/**
	 * The capital is the MAP_TOWN value of entry 0 in GP_CITIES, compared with the current town
	 * name; on the road the answer is false.
	 */
	private boolean isInCapital(Context me)
	{
		if(!inCity)
		{
			return false;
		}
		
		//The first city of the list is the capital
		return localeDetails.equals(PhraseCache.getPhraseValue(me, R.string.GP_CITIES, 0, R.string.MAP_TOWN));
		
	}

//==========================
//JSON PARSING FUNCTIONS
//==========================

	private void processJournalRules(Context me) {
		// Compares the tracked values of the current document with the snapshot left in
		// journalList by the previous full refresh, and adds a journal entry for each GP_JOURNAL
		// rule that fires. Each rule has a key (top level, or "key:subkey" for a nested object), a
		// rule word and a text template. The new snapshot replaces journalList at the end, so each
		// change is reported once.
		JSONObject oldjson;
		JSONObject checkjson=new JSONObject();
		String news="";
		boolean isNews=false;

		try {
			oldjson=new JSONObject(journalList);
		} catch (JSONException e1) {
			oldjson=new JSONObject();
		}
		
		// With no saved snapshot, or one that fails to parse, "check" is missing, so that run only
		// records a baseline and reports nothing; every saved snapshot carries check true.
		boolean isCheck=(oldjson.optBoolean("check")==false);
				
		try { checkjson.put("check", true); } catch (JSONException e) { }		
		
		for(int i=0;i<PhraseCache.countPhraseSetsById(me, R.string.GP_JOURNAL);i++) {
			String k=PhraseCache.getPhraseValue(me, R.string.GP_JOURNAL, i, R.string.GP_JOURNAL_KEY);
			String r=PhraseCache.getPhraseValue(me, R.string.GP_JOURNAL, i, R.string.GP_JOURNAL_RULE);
			String j=PhraseCache.getPhraseValue(me, R.string.GP_JOURNAL, i, R.string.GP_JOURNAL_TEXT);
			String val;

			// A "pet:pet_level" key reads pet_level inside the pet object; only the first two
			// parts of the split are used.
			if(k.contains(":"))
			{
				String[] key=k.split(":");				
				val = getJsonNested(key[0], key[1]);				
			}
			else
			{		
				val=getJsonString(k);
			}
			
	
			if(val==null) val="";
			
			//Special case for gold
			if(k.equals("gold_approx")) {
				// Gold is tracked through the number refresh parsed, not the approximate text, so
				// numeric rules work on it.
				val = goldInt+"";
			}

			//Special case for savings
			if(k.equals("savings")) {
				val=val.replaceAll("[a-zA-Z\u0430-\ufffd?\ufffd?-\u042f\u0451\ufffd? ]*", "");
			}
			
			try { checkjson.put(k, val); } catch (JSONException e) { }
			
			// isNew and isOld mean non-empty now and in the snapshot. "APPEARED" fires when ""
			// becomes "x"; "GREATER:100" fires for 90 to 120 but not 110 to 120, since the old
			// value must be at or below the limit; "DECREASED:50" fires for 500 to 400 because 500
			// - 400 = 100 >= 50. An unknown rule word never fires.
			if(!isCheck) {
				String o=oldjson.optString(k,"");
				if(o==null)o="";
				boolean isNew=!val.equals("");
				boolean isOld=!o.equals("");
			    
				int sign=1;
				boolean changed=false;
				
				if(r.equals("APPEARED")) changed=(!isOld && isNew);
				else if(r.equals("DISAPPEARED")) changed=(!isNew && isOld);
				else if(r.equals("CHANGED")) changed=(isOld && isNew && !o.equals(val));
				
				// -- EQUALS
				else if(r.startsWith("EQUALS:")) { String s=r.replaceFirst("EQUALS:", ""); changed=(isNew && isOld && val.equals(s) && !o.equals(val) ); }
				
				// -- GREATER THAN
				else if(r.startsWith("GREATER:")) { String s=r.replaceFirst("GREATER:", ""); changed=(isNew && isOld && parseIntSafe(val)>parseIntSafe(s) && parseIntSafe(o)<=parseIntSafe(s) ); }
				
				// -- LESS THAN
				else if(r.startsWith("LESS:")) { String s=r.replaceFirst("LESS:", ""); changed=(isNew && isOld && parseIntSafe(val)<parseIntSafe(s) && parseIntSafe(o)>=parseIntSafe(s) ); }

				// -- DECREASED
				else if(r.equals("DECREASED")) {
					// The sign flips so a decrease shows as a positive amount: 500 to 400 gives
					// (400 - 500) * -1 = 100.
					changed=(isNew && isOld && parseIntSafe(o)>parseIntSafe(val));
					if(changed) sign=-1;
				}

				// -- DECREASED: value
				else if(r.startsWith("DECREASED:")) {
					String s=r.replaceFirst("DECREASED:", "");
					changed=(isNew && isOld && parseIntSafe(o)-parseIntSafe(val)>=parseIntSafe(s) );
					if(changed) sign=-1;
				}

				// -- INCREASED
				else if(r.equals("INCREASED")) {
					changed=(isNew && isOld && parseIntSafe(o)<parseIntSafe(val));
				}

				// -- INCREASED: value
				else if(r.startsWith("INCREASED:")) {
					String s=r.replaceFirst("INCREASED:", "");
					changed=(isNew && isOld && parseIntSafe(val)-parseIntSafe(o)>=parseIntSafe(s) );
				}
					
				if(changed) {
					
					// $new$ and $old$ take the raw values, $difference$ the signed change
					// (positive for DECREASED rules), $diff$ the same shortened by formatAmount
					// and $duel_name$ the current duel's name; an INCREASED rule for 1500 to 4000
					// gives $difference$ 2500 and $diff$ "2K".
					String n=j.replaceAll("\\$new\\$", val);
					n=n.replaceAll("\\$old\\$", o);
					n=n.replaceAll("\\$difference\\$", ""+(parseIntSafe(val)-parseIntSafe(o))*sign);
					n=n.replaceAll("\\$diff\\$", formatAmount((parseIntSafe(val)-parseIntSafe(o))*sign));
					n=n.replaceAll("\\$duel_name\\$",  getDuelName(me) );	
					// "{a|b}" picks a when gender is "male" in any letter case and b otherwise;
					// the groups are non-greedy, so each brace pair is handled on its own.
					n=n.replaceAll("\\{(.*?)\\|(.*?)\\}", gender.equalsIgnoreCase("male") ? "$1" : "$2");
					String dt=new SimpleDateFormat("dd-MM HH:mm ").format(Calendar.getInstance().getTime());
					// Each fired rule adds "dd-MM HH:mm " plus its text, and the entries of one
					// run are joined with "#####", the separator appendJournalEntry uses between
					// stored entries.
					news+=((isNews)?"#####":"")+dt+n;
					isNews=true;
				}				
				
			}
		}
		
		if(!news.equals(""))
			appendJournalEntry(me, news);
		
		// Missing values are stored as "", so a later non-empty value counts as APPEARED.
		journalList=checkjson.toString();
	}
	
	/**
	 * The store is "god!!!!!e1#####e2:::::other!!!!!e1", one segment per god name with entries
	 * oldest first. The new entry, possibly several joined by "#####", goes onto this god's
	 * segment, or a new segment is added when none exists; commit writes synchronously.
	 */
	private void appendJournalEntry(Context me, String entry) {
		String g,p;
		
		SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(me);
		SharedPreferences.Editor commitor= sharepref.edit();

		p=sharepref.getString(me.getString(R.string.HERO_JOURNAL), "");
		
		String[] things=p.split(":::::");
		
		boolean found=false;
		
		for(int i=0;i<things.length;i++)
		{			
			String[] gp=things[i].split("!!!!!");
			
			if(godName.equals(gp[0]))
			{
				//Keep only the last 4 entries for this god
				String[] contents=(gp[1]+"#####"+entry).split("#####");
				// Keeps the last four entries: 3 stored plus 2 new gives 5 pieces, start 1, and
				// pieces 1 to 4 are kept; fewer than four pieces give a negative start, clamped to
				// 0.
				int start=contents.length-4;
				
				start = (start<0) ? 0 : start;
				g=gp[0]+"!!!!!";
				
				for(int j=start;j<contents.length;j++) {
					g+= ((j==start)?"":"#####") + contents[j];					
				}
				things[i]=g;
				found=true;
			}
		}
		
		p=TextUtils.join(":::::", things);

		if(!found)
		{
			// An empty store joins back to "", so the first segment is written without a leading
			// separator.
			p+=((p.equals(""))?"":":::::")+godName+"!!!!!"+entry;
		}
		
		commitor.putString(me.getString(R.string.HERO_JOURNAL), p);
		commitor.commit();
		
	}
	
	/**
	 * Each getJson helper parses jsonText once into parsedJson and reuses it; a parse failure
	 * gives "" or false instead of an exception, and optString gives "" for a missing key.
	 */
	private String getJsonString(String key)
	{
		if(parsedJson==null) try {
			parsedJson=new JSONObject(jsonText);
		} catch (JSONException e) {
			return "";
		}
		
		return parsedJson.optString(key);
	}
	
	private boolean getJsonBoolean(String key)
	{
		if(parsedJson==null) try {
			parsedJson=new JSONObject(jsonText);
		} catch (JSONException e) {
			return false;
		}
		return parsedJson.optBoolean(key, false);
	}
	
	/**
	 * The nested value is read as text and parsed again as its own object; a missing key gives "",
	 * which fails to parse, so the result is "".
	 */
	private String getJsonNested(String key, String subkey)
	{
		if(parsedJson==null) try {
			parsedJson=new JSONObject(jsonText);
		} catch (JSONException e) {
			return "";
		}
		
		try
		{
			JSONObject j=new JSONObject(parsedJson.optString(key));			
			return j.optString(subkey);			
		} catch (JSONException e) {
			return "";
		}
	}
	
	/**
	 * Same path as getJsonNested for booleans; a missing object or key gives false.
	 */
	private Boolean getJsonNestedBoolean(String key, String subkey)
	{
		if(parsedJson==null) try {
			parsedJson=new JSONObject(jsonText);
		} catch (JSONException e) {
			return false;
		}
		
		try
		{
			JSONObject j=new JSONObject(parsedJson.optString(key));			
			return j.optBoolean(subkey);			
		} catch (JSONException e) {
			return false;
		}
	}
	
	/**
	 * Picks the last city in GP_CITIES order with MAP_NOTIFY above 0 and a MAP_MILESTONE below
	 * milestone; with notifying cities at 10 and 25, listed in that order, milestone 12 picks the
	 * city at 10. -1 when no city qualifies.
	 */
	private void updateNearCity(final Context me, final int milestone) {
		int t=-1; //No town found
		
		for(int i=0;i<PhraseCache.countPhraseSetsById(me, R.string.GP_CITIES);i++)
		{
			if( parseIntSafe(PhraseCache.getPhraseValue(me, R.string.GP_CITIES, i, R.string.MAP_NOTIFY))>0 && milestone>parseIntSafe(PhraseCache.getPhraseValue(me, R.string.GP_CITIES, i, R.string.MAP_MILESTONE)))
				t=i;
		}
		nearCity=t;
	}

	//Removes journal entries of gods that are no longer in the pack
	public static void pruneJournal(Context me, HeroPack hp)
	{
		// Keeps only the segments whose god name hp.indexOf finds at index 0 or more, and writes
		// the store back only when a segment was dropped.
		String p;
		SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(me);
		SharedPreferences.Editor commitor= sharepref.edit();
		
		p=sharepref.getString(me.getString(R.string.HERO_JOURNAL), "");
		
		String[] things=p.split(":::::");
		
		p="";
		
		boolean changed=false;
		
		for(int i=0;i<things.length;i++)
		{				
			String[] gp=things[i].split("!!!!!");
			if(hp.indexOf(gp[0])>=0)
			{
				p+=((p.equals(""))?"":":::::")+things[i];
			}
			else
			{
				changed=true;
			}
		}
		
		if(changed) {
			commitor.putString(me.getString(R.string.HERO_JOURNAL), p);
			commitor.commit();
		}
	}
	
	/**
	 * "name/token" splits at the first slash: "god/abc/def" gives name "god" and token "abc/def".
	 * A leading slash, or no slash, keeps the whole text as the name and clears the token.
	 */
	public final void setGodName(String s)
	{
		String token="";
		
		if(s.indexOf("/")>0)
		{
			String[] ss=s.split("/",2);
			
			s=ss[0];
			token=ss[1];
		}
		
		godName=s;
		godToken=token;
	}
	
	/**
	 * Runs until the MigrateDuelsDone flag is stored: for each pair in prefKeyMap the boolean
	 * under the first key is copied to the second key unless the second already exists, and
	 * MigrateDuelsNotify records whether any first key was present.
	 */
	private static void migrateDuelPreferences(Context me)
	{
		boolean notify=false;
		SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(me);
		boolean done=sharepref.getBoolean(me.getString(R.string.MigrateDuelsDone), false); 

		if(!done)
		{
			SharedPreferences.Editor commitor= sharepref.edit();
			commitor.putBoolean(me.getString(R.string.MigrateDuelsDone), true);
			
			for(int i=0;i<PhraseCache.prefKeyMap.length;i++)
			{
				if( !sharepref.contains(PhraseCache.prefKeyMap[i][1]) )
				{
					notify |= sharepref.contains(PhraseCache.prefKeyMap[i][0]);
					
					boolean myBoolean=sharepref.getBoolean(PhraseCache.prefKeyMap[i][0], false);
					commitor.putBoolean(PhraseCache.prefKeyMap[i][1], myBoolean);
				}
			}
			commitor.putBoolean(me.getString(R.string.MigrateDuelsNotify), notify);
			commitor.commit();
		}
	}	
	
//============================
//	Public Methods
//============================

	public Hero(){
		// Positions start at -1, meaning none recorded, and the direction starts at 0, unknown.
		auraText="";
		duelType="";
		duelIndex=0;
		cdDuelStarted=false;
		cdDuelType="";
		fullInfo=false;
		xmlText="";
		needNotifications=1;
		xmlRaw="";
		jsonText="";
		jsonCount=0;
		jsonRaw="";
		newsPage="";
		lastPaperDate = "";
		lastPaperTime = 0L;
		lastPaperIssue = 0;
		heroName="";
		status="";
		statusColor=0;
		healthTag="";
		gender="";
		recentDuel=false;
		fieldDuelPersist=false;
		expired=false;
		everBeenToCity=false;
		expiredNotification=false;
		coolDownNotificationJson=new JSONObject();
		journalList="";
		targetCityList="";
		nearCity=-1;
		newTrophies=null;
		traderTent=false;
		traderNotification=false;
		lastTradePosition=-1;
		lastTradePhrase="";
		lastKnownMilestone=-1;
		modFight=false;
		modNotification=false;
		tammableNotification=false;
		tammableLevel=false;
		lastModPosition=-1;
		lastTammablePosition=-1;
		lastTrophyMonsterPosition=-1;
		lastSpecialMonsterPosition=-1;
		direction=0;
		lastCoolDownRefresh=false;
	}
	
	
	//Copy constructor
	public Hero(Hero h)
	{
		// Copies state from h field by field; the cool-down maps, the trophy list and the
		// newTrophies array are rebuilt rather than shared, so replacing entries in one hero's
		// arrays or maps does not touch the other's.
		if(h.cdDuelType!=null)
			cdDuelType=h.cdDuelType;
		else
			cdDuelType="";
		
		cdDuelStarted=h.cdDuelStarted;
		
		inDuel=h.inDuel;
		duelIndex=h.duelIndex;

		auraText = new String(h.auraText);
		
		needNotifications=h.needNotifications;
		fullInfo=h.fullInfo;
		
		godName=h.godName;

		xmlText=h.xmlText;
		xmlRaw=h.xmlRaw;

		jsonText=h.jsonText;
		// The copy counts fetched documents from 0 again.
		jsonCount=0;
		jsonRaw=h.jsonRaw;
		
		lastPaperDate=h.lastPaperDate;
		lastPaperTime=h.lastPaperTime;
		lastPaperIssue=h.lastPaperIssue;
		
		newsPage=h.newsPage;
		
		heroName = h.heroName;
		status=h.status;
		statusColor=h.statusColor;
		healthTag=h.healthTag;
		maxHealth=h.maxHealth;
		intHealth=h.intHealth;
		level=h.level;
		traderLevel=h.traderLevel;
		levelProgress=h.levelProgress;
		virgin=h.virgin;
		inventory = h.inventory;
		maxInventory = h.maxInventory;
		boldInventory = h.boldInventory;
		activeInventory = h.activeInventory;
		inventoryText = h.inventoryText;
		guildName = h.guildName;
		guildPosition = h.guildPosition;
		goldApprox = h.goldApprox;
		goldInt = h.goldInt;
		motto = h.motto;
		alignment = h.alignment;
		quest = h.quest;
		questProgress = h.questProgress;
		questProgressText = h.questProgressText;
		godPower = h.godPower;
		maxGodPower = h.maxGodPower;
		godPowerText = h.godPowerText;
		localeTag = h.localeTag;
		localeDetails = h.localeDetails;
		inCity = h.inCity;
		bricksTag = h.bricksTag;
		bricksValue = h.bricksValue;
		templeComplete = h.templeComplete;
		savingsComplete = h.savingsComplete;
		arkComplete = h.arkComplete;
		woodTag = h.woodTag;
		woodValue = h.woodValue;
		gender = h.gender;
		petName = h.petName;
		petClass = h.petClass;
		petLevel = h.petLevel;
		petWounded = h.petWounded;
		lastRecord = h.lastRecord;
		godPowerThreshold=h.godPowerThreshold;
		godPowerNotified=h.godPowerNotified;
		godPowerNotificationId=h.godPowerNotificationId;
		beastsF = h.beastsF;
		beastsM = h.beastsM;
		beastsText = h.beastsText;
		arenaLost = h.arenaLost;
		arenaWon = h.arenaWon;
		arenaText = h.arenaText;
		savingsText = h.savingsText;
		savingsCompleteText = h.savingsCompleteText;
		duelNotified = h.duelNotified;
		duelNotificationId = h.duelNotificationId;
		duelWaitNotified = h.duelWaitNotified;
		duelWaitNotificationId = h.duelWaitNotificationId;
		recentDuel = h.recentDuel;
		fieldDuelPersist = h.fieldDuelPersist;
		healthNotification = h.healthNotification;
		healthNotified = h.healthNotified;
		healthNotificationId = h.healthNotificationId;
		expired = h.expired;
		everBeenToCity = h.everBeenToCity;
		expiredNotification = h.expiredNotification;
		expiredNotified = h.expiredNotified;
		expiredNotificationId = h.expiredNotificationId;
		
		try
		{
			// The maps are copied through their text form; a failure only logs, and any map not
			// yet copied keeps its declared empty object.
			coolDownNotificationJson = new JSONObject(h.coolDownNotificationJson.toString());
			coolDownNotifiedJson = new JSONObject(h.coolDownNotifiedJson.toString());
			coolDownNotificationIdJson = new JSONObject(h.coolDownNotificationIdJson.toString());
		}
		catch(Exception e)
		{
			Log.e("Hero", "ERROR copying JSON OBJECTS!!!");
		}
		
		if(h.journalList!=null)
			journalList = h.journalList;
		
		if(h.trophyList!=null)
		{
			// Non-null trophies are copied as new TrophyInfo objects into h.maxInventory slots,
			// packed from index 0, so empty slots move to the end and the position order from
			// updateTrophies is not kept.
			trophyList=new TrophyInfo[h.maxInventory];
			
			int k=0;
			for(TrophyInfo e: h.trophyList) {
				if(e!=null) {
					trophyList[k++]=new TrophyInfo(e);
				}
			}
		}
		else
			trophyList = null;
		
		trophyMonsterNotification = h.trophyMonsterNotification;
		trophyMonsterNotified = h.trophyMonsterNotified;
		trophyMonsterNotificationId = h.trophyMonsterNotificationId;
		specialMonsterNotification = h.specialMonsterNotification;
		specialMonsterNotified = h.specialMonsterNotified;
		specialMonsterNotificationId = h.specialMonsterNotificationId;
		deathNotification = h.deathNotification;
		deathNotified = h.deathNotified;
		deathNotificationId = h.deathNotificationId;
		woundedNotification = h.woundedNotification;
		woundedNotified = h.woundedNotified;
		woundedNotificationId = h.woundedNotificationId;

		lastUpdate = h.lastUpdate;
		lastRefresh = h.lastRefresh;
		
		questNotification = h.questNotification;
		questNotified = h.questNotified;
		questNotificationId = h.questNotificationId;
		miniQuestNotification = h.miniQuestNotification;
		guildQuestNotification = h.guildQuestNotification;
		miniQuestNotified = h.miniQuestNotified;
		miniQuestNotificationId = h.miniQuestNotificationId;
		moneyNotification = h.moneyNotification;
		guildQuestNotified = h.guildQuestNotified;
		guildQuestNotificationId = h.guildQuestNotificationId;
		moneyNotified = h.moneyNotified;
		moneyNotificationId = h.moneyNotificationId;
		cityNotification = h.cityNotification;
		cityNotified = h.cityNotified;
		cityNotificationId = h.cityNotificationId;
		capitalNotification = h.capitalNotification;
		capitalNotified = h.capitalNotified;
		capitalNotificationId = h.capitalNotificationId;
		cityExitNotification = h.cityExitNotification;
		cityExitNotified = h.cityExitNotified;
		cityExitNotificationId = h.cityExitNotificationId;
		uTurnNotification = h.uTurnNotification;
		uTurnNotified = h.uTurnNotified;
		uTurnNotificationId = h.uTurnNotificationId;
		targetCityNotification = h.targetCityNotification;
		targetCityNotified = h.targetCityNotified;
		targetCityNotificationId = h.targetCityNotificationId;
		cityQuestClear = h.cityQuestClear;
		everBeenToCity = h.everBeenToCity;
		targetCityList = h.targetCityList;
		nearCity = h.nearCity;
		defectNotification = h.defectNotification;
		defectNotified = h.defectNotified;
		defectNotificationId = h.defectNotificationId;
		auraNotification = h.auraNotification;
		auraNotified = h.auraNotified;
		auraNotificationId = h.auraNotificationId;
		
		if(h.newTrophies!=null)
		{
			// The new array holds the same TrophyInfo objects as h, at most maxInventory of them,
			// using the size already copied from h.
			newTrophies=new TrophyInfo[maxInventory];		//We create an array here, so no one can take it
			
			int i=0;
			for(TrophyInfo trp : h.newTrophies)
			{
				if(i<maxInventory) newTrophies[i++]=trp;
			}
		}
		else
			newTrophies=null;
		
		traderTent = h.traderTent;
		traderNotification = h.traderNotification;
		traderNotified = h.traderNotified;
		traderNotificationId = h.traderNotificationId;
		lastTradePosition = h.lastTradePosition;
		lastTradePhrase = h.lastTradePhrase;
		modFight = h.modFight;
		modNotification = h.modNotification;
		modNotified = h.modNotified;
		modNotificationId = h.modNotificationId;
		lastModPosition = h.lastModPosition;
		lastTrophyMonsterPosition = h.lastTrophyMonsterPosition;
		lastSpecialMonsterPosition = h.lastSpecialMonsterPosition;
	
		lastTammablePosition = h.lastTammablePosition;
		tammableNotification = h.tammableNotification;
		tammableLevel = h.tammableLevel;
		tammableNotified = h.tammableNotified;
		tammableNotificationId = h.tammableNotificationId;
		
		lastKnownMilestone = h.lastKnownMilestone;
		direction = h.direction;
	
		lastCoolDownRefresh = h.lastCoolDownRefresh;
	}
	
	
	/**
	 * After Java deserialization the transient maps are null, so this must run before anything
	 * uses them; an empty or bad string gives an empty map and a warning.
	 */
	public void deserializeNotifications() {
		try {
			coolDownNotificationJson = new JSONObject(coolDownNotificationString);
		} catch (JSONException e) {
			Log.w("Hero","Unable to deserialize CoolDownNotification: "+e.toString());
			coolDownNotificationJson = new JSONObject();
		}
		try {
			coolDownNotifiedJson = new JSONObject(coolDownNotifiedString);
		} catch (JSONException e) {
			Log.w("Hero","Unable to deserialize CoolDownNotified: "+e.toString());
			coolDownNotifiedJson = new JSONObject();
		}
		try {
			coolDownNotificationIdJson = new JSONObject(coolDownNotificationIdString);
		} catch (JSONException e) {
			Log.w("Hero","Unable to deserialize CoolDownNotificationID: "+e.toString());
			coolDownNotificationIdJson = new JSONObject();
		}
	}
	
	/**
	 * Must run before the object is serialized, or the persisted strings keep older content.
	 */
	public void serializeNotifications() {
		coolDownNotificationString = coolDownNotificationJson.toString();
		coolDownNotifiedString = coolDownNotifiedJson.toString();
		coolDownNotificationIdString = coolDownNotificationIdJson.toString();
	}

	/**
	 * LastDuels holds "god:duel:millis" records joined by "#". The first record containing
	 * "god:duel:" gives the whole minutes since its time: a time saved 90 seconds ago gives 1.
	 */
	public final int getMinutesSinceDuel(final Context me, final String duname)
	{
		SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(me);
		String p=sharepref.getString(me.getString(R.string.LastDuels), "");
		
		String[] things=p.split("#");
		String needle=godName+":"+duname+":";
		
		for(int i=0;i<things.length;i++)
		{
			if(things[i].contains(needle))
			{
				Long time=parseLongSafe(things[i].split(":")[2]);
				return (int)((System.currentTimeMillis()-time)/60000L);
			}
		}
		
		// One more than the 10080 minutes in a week, the age past which saveDuelTime drops
		// records.
		return (10080+1);		//More than a week
	}
	
	/**
	 * Rebuilds LastDuels with the new record first; the old record for the same god and duel is
	 * dropped, as is any record older than a week (60000*60*24*7 = 604800000 ms), and empty pieces
	 * are skipped.
	 */
	public final void saveDuelTime(final Context me, final String duname, long time)
	{
		SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(me);
		
		String p=sharepref.getString(me.getString(R.string.LastDuels), "");
		
		String[] things=p.split("#");
		String needle=godName+":"+duname+":";
						
		p=needle+time;
		
		for(int i=0;i<things.length;i++)
		{			
			if(!things[i].equals(""))
			{
				if( things[i].contains(needle) )
					things[i]=null;
				else
				{
					Long t=parseLongSafe(things[i].split(":")[2]);
					if(System.currentTimeMillis()-t>60000*60*24*7)
						things[i]=null;			//Forget week-old things
				}
						
				if(things[i]!=null) p+="#"+things[i];
			}
		}
		
		SharedPreferences.Editor commitor= sharepref.edit();
		commitor.putString(me.getString(R.string.LastDuels), p);
		commitor.commit();	
	}

	/**
	 * Stores the current time, so getMinutesSinceDuel counts from the duel's start.
	 */
	private void recordDuelStart(final Context me, final String duname)
	{
		saveDuelTime(me, duname, System.currentTimeMillis());
	}		
	
//========================
// NEWS FUNCTIONS
//========================
	
	/**
	* Fetches today's news page into newsPage
	* @return true if the page was downloaded
	*/
	private boolean fetchNewspaper(final Context me)
	{
		// Downloads at most once an hour, unless the news date differs from lastPaperDate, which
		// triggers a download on every call. lastPaperTime is set before the download, so a failed
		// attempt also waits an hour.
		long lt=System.currentTimeMillis();
		boolean isLong = lt>lastPaperTime+60*60*1000L;		//1 hour
		boolean doIt = false;
		
		if(isLong)			//More than 1 hour since last try, trying
		{
			lastPaperTime=lt;
			doIt=true;
		}
		
		// The news day is the UTC date four hours ahead: 21:30 UTC on the 5th counts as the 6th.
		Calendar tod=Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		tod.add(Calendar.HOUR, 4);
		String bt=String.format("%td-%tm-%tY", tod, tod, tod);
		
		if(!bt.equals(lastPaperDate) || doIt)
		{
			try {
				
				// The page goes through decodeHtmlEntities first, so the issue number and the news
				// patterns see plain characters.
				String html = decodeHtmlEntities(NetworkCache.getCached(me, 
						new URI("http",domainBase,"/news",null).toASCIIString()));

				//============= Issue number
				int strt=html.indexOf("id=\"date\"");
				int st=0,en=0;
				
				// The issue number is the text between the first "<span>" and "</span>" after
				// id="date"; st+6 skips the "<span>" tag. A missing marker or unparsable text
				// gives issue 0.
				if(strt>=0){
					st=html.indexOf("<span>", strt);
					en=html.indexOf("</span>", strt);
				}
				
				int newIssue=0;
				if(st<en && st>=0 && en>=0) 
					newIssue = parseIntSafe(html.substring(st+6,en).trim());

				newsPage=html;

				// The date is stored only when the issue number changes, so a new day with the
				// same issue keeps the old lastPaperDate and keeps the downloads going.
				if(newIssue!=lastPaperIssue)
				{
					lastPaperIssue=newIssue;
					lastPaperDate=bt;
				}
				
				return true;
			} catch (Exception e) {
				Log.w("Hero","Newspaper d/l error: "+e.toString());
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Decodes numeric HTML entities (&#NNN;)
	 * @param i html string
	 * @return decoded string
	 */
	private static String decodeHtmlEntities(String i) {
		
		int strt,ensemi;
		char sym;
		String outs="";
		String inp=i;
		boolean theEnd;
		
		// Handles decimal entities only, so "x&#65;y" becomes "xAy". A hexadecimal entity throws
		// NumberFormatException and a missing ';' throws an index error. Values above 65535 are
		// truncated by the char cast.
		do {
			strt=inp.indexOf("&#");
			
			theEnd=strt<0;
	
			if(!theEnd)
			{				
				if(strt>0) {
					outs+=inp.substring(0,strt);
				}
				
				// Text before each entity is copied as is; the "&#" prefix is dropped and the
				// digits up to the next ';' become one char.
				inp=inp.substring(strt+2);
				ensemi=inp.indexOf(";");
				
				sym=(char)Integer.parseInt(inp.substring(0,ensemi));
				
				outs+=sym;
				
				inp=inp.substring(ensemi+1);
			}
			else {
				outs+=inp;
			}
			
		} while(!theEnd);
		
		return outs;
	}
	
	/**
	 * Finds values from newspaper page as an array
	 * @param mod a regular expression to test
	 * @return null if no matches, list of strings otherwise
	 */
	private String[] findNewsMatches(final String mod) {
		// Collects capture group 1 of every match of mod, lowercased, so mod needs at least one
		// group. The values are joined with "###" and split again, so a value holding "###" would
		// come back as several entries.
		int k=0;

		if(newsPage==null) return null;
		
		Pattern p=Pattern.compile(mod);
		Matcher m=p.matcher(newsPage);
		String ret="";
		
		while(m.find())
		{
			ret += ((k>0)?"###":"")+m.group(1).toLowerCase();
			k++;
		}
		
		if(k==0) return null;
		
		return ret.split("###");
	}
	
//============================
// Let's get some data in here
//============================	
	
	public boolean refresh(Context me, boolean fullData) {
		// Returns false, with status and statusColor saying why, within 20 seconds of the last
		// successful fetch, when the download fails, is empty or does not parse, when the name
		// field holds a fixed refusal text, or when GodAnimal is set; otherwise true. fullData
		// adds the monster lists, the news, the duel cool-down bookkeeping and the journal rules.
		// The finally block clears the downloaded texts and releases the lock on every path.
		heroLock.lock();
		try {
			
			migrateDuelPreferences(me);			
			
			long ctm=System.currentTimeMillis();
			
			// Only " ." is appended to lastUpdate; failed fetches do not update lastRefresh, so
			// they do not start this wait.
			if(lastRefresh+1000*20>ctm) {
				lastUpdate+=" .";
				return false; //Parsing too fast. Stop it!
			}

			if(fullData) {
				loadTammableData(me);
				// The news lists are replaced only when a download happened; otherwise the
				// previous monster and trophy of the day stay.
				if(fetchNewspaper(me)) {
					monsterOfTheDay=findNewsMatches(PhraseCache.getPhrase(me, "MonsterOfTheDay"));
					trophyOfTheDay=findNewsMatches(PhraseCache.getPhrase(me, "TrophyOfTheDay"));
					// The page is dropped once both lists are extracted.
					newsPage=null;
				}
			}

			statusColor=R.color.BEIGE;
			
			SharedPreferences sprof = PreferenceManager.getDefaultSharedPreferences(me);

			// Switches and thresholds are read again on each refresh, so the check methods see
			// current settings; a missing or non-numeric threshold becomes 0, which turns that
			// alert off.
			godPowerThreshold = parseIntSafe(sprof.getString(me.getString(R.string.PREF_ALERT_GODPOWER), "0"));
			healthNotification = parseIntSafe(sprof.getString(me.getString(R.string.PREF_ALERT_HEALTH), "0"));
			fieldDuelPersist = sprof.getBoolean(me.getString(R.string.PREF_ALERT_DUEL_NOTIFY_FIELD_PERSISTENT), false);
			expiredNotification = sprof.getBoolean(me.getString(R.string.PREF_ALERT_EXPIRED_NOTIFY), false);
			deathNotification = sprof.getBoolean(me.getString(R.string.PREF_ALERT_DEATH_NOTIFY), false);
			woundedNotification = sprof.getBoolean(me.getString(R.string.PREF_ALERT_WOUNDED_CHECK), false);
			questNotification = parseIntSafe(sprof.getString(me.getString(R.string.PREF_ALERT_QUEST), "0"));
			miniQuestNotification = sprof.getBoolean(me.getString(R.string.PREF_MINIQUEST_NOTIFY_CHECK), false);
			guildQuestNotification = sprof.getBoolean(me.getString(R.string.PREF_GUILDQUEST_NOTIFY_CHECK), false);
			moneyNotification = parseIntSafe(sprof.getString(me.getString(R.string.PREF_ALERT_MONEY), "0"));

			cityNotification = sprof.getBoolean(me.getString(R.string.PREF_ALERT_IN_CITY_NOTIFY), false);
			capitalNotification = sprof.getBoolean(me.getString(R.string.PREF_ALERT_IN_CAPITAL_NOTIFY), false); 
			cityExitNotification = sprof.getBoolean(me.getString(R.string.PREF_ALERT_CITY_EXIT_CHECK), false);
			uTurnNotification = sprof.getBoolean(me.getString(R.string.PREF_ALERT_UTURN_CHECK), false);
			targetCityNotification = sprof.getBoolean(me.getString(R.string.PREF_TARGET_CITY_NOTIFY_CHECK), false);
			targetCityList = sprof.getString(me.getString(R.string.PREF_TARGET_CITY_NOTIFY_LIST), "");

			defectNotification=sprof.getBoolean(me.getString(R.string.PREF_DEFECT_CHECK), false);
			auraNotification=sprof.getBoolean(me.getString(R.string.PREF_AURA_CHECK), false);
			
			traderNotification=sprof.getBoolean(me.getString(R.string.PREF_ALERT_TRADER_TENT), false);
			
			modNotification=sprof.getBoolean(me.getString(R.string.PREF_ALERT_MOD_CHECK), false);
			
			tammableNotification = sprof.getBoolean(me.getString(R.string.PREF_ALERT_TAMMABLE_CHECK), false);			
			tammableLevel = sprof.getBoolean(me.getString(R.string.PREF_ALERT_TAMMABLE_LEVEL), false);
			
			trophyMonsterNotification = sprof.getBoolean(me.getString(R.string.PREF_ALERT_TROPHYMONSTER_CHECK), false);
			specialMonsterNotification = sprof.getBoolean(me.getString(R.string.PREF_ALERT_SPECIALMONSTER_CHECK), false);
			
			int animal=parseIntSafe(sprof.getString(me.getString(R.string.GodAnimal), "0"));
			
			String cdOvrUrl = sprof.getString(me.getString(R.string.DEBUG_OVRURL), "");
			
			// Rebuilt each time with one entry per duel type whose CD_NOTIFY is above 0, keyed by
			// the duel id and holding the user's switch stored under the generic cool-down prefix
			// plus that id.
			coolDownNotificationJson = new JSONObject();	 
			for(int i=0;i<PhraseCache.countPhraseSetsById(me, R.string.GP_DUELS);i++) {
				
				//If value is 0, we don't use cool down notification at all
				if( PhraseCache.getDuelNumber(me, i, R.string.GP_DUELS_CD_NOTIFY) >0 )
				{
					String key=PhraseCache.getPhraseValue(me, R.string.GP_DUELS, i, R.string.GP_DUELS_ID);
					key=me.getString(R.string.PreferenceDuelGenericKeyCoolDown)+key;
					
					try {
						coolDownNotificationJson.put(PhraseCache.getPhraseValue(me, R.string.GP_DUELS, i, R.string.GP_DUELS_ID), sprof.getBoolean(key, false));
					} catch (JSONException e) {
						Log.e("Hero","ERROR: unable to set json cooldownnotification!");
						throw new RuntimeException(e);
					}
				}
			}
			
			try {
				// A non-empty DEBUG_OVRURL preference replaces the API address, with %godname%
				// swapped for the god name; otherwise the address is /gods/api/<god>/<token> on
				// domainBase.
				jsonRaw=NetworkCache.getCached(me, 
						(cdOvrUrl.equals("")) ? new URI("http",domainBase,"/gods/api/"+godName+"/"+godToken,null).toASCIIString() : cdOvrUrl.replace("%godname%",godName));
				
				// Empty content is reported on its own and leaves lastRefresh unchanged.
				if(jsonRaw.equals("")) {
					status=me.getString(R.string.EmptyXMLError);
					statusColor=R.color.PURPLE;
					return false;
				}
				
				jsonText=decodeHtmlEntities(jsonRaw);
				
				jsonCount++;

				// Parses the new document here, so bad JSON ends in the catch below as BadDataRead.
				parsedJson=new JSONObject(jsonText);

				{
					// A name equal to this fixed escaped text ends the refresh with
					// TooManyAttemptsError.
					String tmp=getJsonString("name");
					
					if(tmp.equals("\u00ef\u00f0\u00e5\u00e2\u00fb\u00f8\u00e5\u00ed\u00e0 \u00f7\u00e0\u00f1\u00f2\u00ee\u00f2\u00e0 \u00e7\u00e0\u00ef\u00f0\u00ee\u00f1\u00ee\u00e2 \u00ea \u00f1\u00e5\u00f0\u00e2\u00e5\u00f0\u00f3."))
					{
						status = me.getString(R.string.TooManyAttemptsError);
						statusColor=R.color.PURPLE;
						return false;
					}
				}
					
				// With GodAnimal above 0 the refresh always stops with AnimalError. Until one post
				// is answered with exactly "Ok", each such refresh posts the URL-encoded god name
				// and the number as form fields; network errors are ignored and the post is tried
				// again on the next refresh.
				if(animal>0) {
					status = me.getString(R.string.AnimalError);
					statusColor=R.color.PURPLE;
					
					if(!lastCoolDownRefresh) {
						
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost("http://www.stats.example/api/fl.cgi");					
						
						try {							
						    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
						    
						    nameValuePairs.add(new BasicNameValuePair("u", URLEncoder.encode(godName, "UTF-8")));
						    nameValuePairs.add(new BasicNameValuePair("c", animal+""));
						    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						    
						    String resp=httpclient.execute(httppost, new BasicResponseHandler());
						    
						    if( resp.equals("Ok"))
						    {
						    	lastCoolDownRefresh=true;
						    }
						        
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}    
					}
					return false;
				}
				else
				{
					// Clearing the flag lets a later positive GodAnimal post again.
					lastCoolDownRefresh=false;
				}
			} catch (Exception e) {
				// Any failure becomes a status, checked in order: empty god name, then
				// FileNotFoundException, then any exception text mentioning JSON, else
				// RefreshError followed by the exception text.
				Log.w("Hero","Refresh error: "+e.getClass().getName());
				if(godName.equals("")) {
					status=me.getString(R.string.NoGodError);
				}
				else if(e.toString().contains("FileNotFoundException")) {
					status=me.getString(R.string.FileNotFoundError);
				}
				else if(e.toString().contains("JSON")) { 
					status=me.getString(R.string.BadDataRead);
				}
				else {
					status=me.getString(R.string.RefreshError)+e.toString();
				}
				statusColor=R.color.PURPLE;
				return false;
			}
			
			// Set only after a successful fetch and parse, so the throttle counts from good data.
			lastRefresh=ctm;
			
			heroName=getJsonString("name");
			
			{
				// Unparsable max_health becomes 0.
				String g=getJsonString("max_health");
				
				try {
					maxHealth=Integer.parseInt(g);
				} catch (NumberFormatException e) {
					maxHealth=0;
				}
			}
			
			// Without a health value the document is treated as partial: fullInfo turns false, so
			// the block that sets status, location, inventory and duel state is skipped, and
			// placeholders are shown.
			String health=getJsonString("health");
			if(health=="") {
				//No health means the API returned only partial data
				fullInfo=false;
				status=me.getString(R.string.ShortAPI);
				statusColor=R.color.BLUE;
			}
			else
				fullInfo=true;
			
			level=parseIntSafe(getJsonString("level"));
			levelProgress=parseIntSafe(getJsonString("exp_progress"));
			traderLevel=parseIntSafe(getJsonString("t_level"));
			
			{ 
				guildName=getJsonString("clan");
				// The position is wrapped in parentheses even when it is empty, giving "()".
				guildPosition="("+getJsonString("clan_position")+")";
			}
						
			{
				// A fixed phrase gives 0; otherwise the text after the escaped prefix is searched
				// for the stems "сот", "тысяч" and "десят", tried in that order, with multipliers
				// 100, 1000 and 10. The number before the first space after the prefix is
				// multiplied: prefix + "4 тысяч" gives 4 * 1000 = 4000. No prefix or no stem
				// leaves -1.
				String v=getJsonString("gold_approx");
				goldApprox=v;
	
				goldInt=-1;
				
				if(v.equals("\u043d\u0438 \u043e\u0434\u043d\u043e\u0433\u043e")) {
					goldInt=0;
				}
				else {			
					String com="\u043a\u043e\u043b\u043e ";
					int p = v.indexOf(com); if(p==-1) goldInt=-1;
					else {
						int nc=p+com.length();
						int st;
						int mult;
						int x=v.indexOf("сот", nc); st=x; mult = (x>=0) ? 100 : -1;
						if(mult<=0) {
							x=v.indexOf("тысяч", nc); st=x; mult= (x>=0) ? 1000 : -1; 
							if(mult<=0) {
								x=v.indexOf("десят", nc); st=x; mult= (x>=0) ? 10 : -1; 
								if(mult<=0)
									goldInt=-1;
							}
						}
						
						if(mult>0)
						{
							int en=v.indexOf(" ", nc);
							// Without a space after the prefix the number ends at the stem itself;
							// a 0, or no digits at all, counts as one unit, so a bare stem gives 1
							// times the multiplier.
							if(en<=0) en=st;
							
							goldInt=parseIntSafe(v.substring(nc, en));
							if(goldInt==0) goldInt=1; //"Less than one" still counts as one unit
							
							goldInt*=mult;
						}
					}
				}
			}
							
			motto=getJsonString("motto");
						
			{ 
				alignment=getJsonString("alignment");
			}

			{ 
				quest=getJsonString("quest");
			}				
			
			{ 
				bricksValue=getJsonString("bricks_cnt");
				woodValue=getJsonString("wood_cnt");
				
				// A bricks count of exactly "1000" means the temple is done: the bricks slot then
				// shows the temple completion text, and the wood count is shown.
				if(bricksValue.equals("1000")) {
					bricksTag=me.getString(R.string.Temple);
					bricksValue=getJsonString("temple_completed_at");
					
					setWoodTag(me.getString(R.string.Wood), woodValue);
					templeComplete=true;
				}
				else {				
					bricksTag=me.getString(R.string.Bricks); 
					setWoodTag("","");
					templeComplete=false;
				}
			}		
			
			gender=getJsonString("gender");
			petName=getJsonNested("pet", "pet_name");
			petClass=getJsonNested("pet", "pet_class");
			petLevel=parseIntSafe(getJsonNested("pet", "pet_level"));
			petWounded=getJsonNestedBoolean("pet", "wounded");
					
			if(fullInfo)  // :: We don't have full info in duel or in tower
			{
				// An expired status set here stays through the road, town and trade status updates
				// below, which all check expired first.
				if(getJsonBoolean("expired")) {
					status=me.getString(R.string.Status_Expired);
					statusColor=R.color.GREY;
					
					setExpiredFlag(true);
				}
				else
				{
					status=me.getString(R.string.Status_Active);
					setExpiredFlag(false);
				}
				
				godPower=parseIntSafe(getJsonString("godpower"));
				
				{
					// optString returns a JSON null as the text "null", so that text also means
					// not completed; completed savings raise maxGodPower to 200.
					String g=getJsonString("savings_completed_at");
					
					if(g!=null && !g.equals("null") && !g.equals("")) {
						maxGodPower=200;
						savingsComplete=true;
						savingsCompleteText=g;
					}
					else {
						maxGodPower=100;
						savingsComplete=false;
					}
				}
				
				{
					String g=getJsonString("ark_completed_at");
					if(g!=null && !g.equals("null") && !g.equals("")) {
						arkComplete=true;
					}
					else {
						arkComplete=false;
					}
				}
			
				try {
					intHealth=Integer.parseInt(health);
				} catch (NumberFormatException e) {
					intHealth=0;
				}
				
				// An empty town name means the hero is on the road; localeDetails then becomes the
				// distance text below.
				localeDetails=getJsonString("town_name");
				
				if(localeDetails.equals(""))	//No town name - we are on the road
				{
					String h=me.getString(R.string.Milestone);
					int d=parseIntSafe(getJsonString("distance"));
					
					updateNearCity(me, d);
					
					// Direction changes only when the milestone changes. On the first reading it
					// is restored from preferences; after that a larger milestone gives -1
					// (forward) and a smaller one +1 (back): 40 then 42 gives -1, 42 then 40 gives
					// +1, and a special quest forces -1.
					if(d!=lastKnownMilestone)		//We moved from last check position
					{
						if(lastKnownMilestone<0)	//First check: try to restore the last saved direction
						{
							direction = 0;
							long ct;
							
							try {
								ct=sprof.getLong(me.getString(R.string.PREF_WORRY_TIME), 0L);
							} catch(Exception e) {
								Log.w("Hero","WorryTime Read: "+e.toString());
								ct=0L;
							}
							
							// The saved direction is used only while now is before
							// PREF_WORRY_TIME; PREF_LAST_DIRECTION_SET holds "god:direction" pairs
							// joined by "###", and the first pair for this god wins. Otherwise the
							// direction stays 0.
							if(ctm<ct) {								
								String dplist=sprof.getString(me.getString(R.string.PREF_LAST_DIRECTION_SET), "");
								
								for(String pair : dplist.split("###"))
								{
									String[] xy=pair.split(":");
									
									if(xy.length>=2 && xy[0]!=null && xy[1]!=null) {
										String g2=xy[0];
										int d2=parseIntSafe(xy[1]);
										
										if(godName.equals(g2)) {
											direction=d2;
											break;
										}
									}
								}
							}
						}
						else
						{
							// We have a previous milestone so we can check + or -
							direction=(d>lastKnownMilestone)?-1:+1;
							
							if(hasSpecialQuest()) {
								direction=-1;
							}
						}
						
						lastKnownMilestone=d;
					}
					
					// Direction 0 keeps the plain milestone label and leaves the status as it was.
					if(direction==-1) {
						h=me.getString(R.string.MilestoneFORWARD);
						
						if(!expired) status=me.getString(R.string.statusMoveForward);
					}
					
					if(direction==+1) {
						h=me.getString(R.string.MilestoneBACK);
						
						if(!expired) status=me.getString(R.string.statusMoveBack);
					}	
					
					// A special quest overrides the direction status and keeps the direction at -1
					// even when the milestone went down.
					if(hasSpecialQuest() && !expired) {
						status = me.getString(R.string.statusSpecialQuest);
						direction=-1;
					}
					
					localeTag=h;
					localeDetails=getJsonString("distance");
					setInCity(false);
				}
				else
				{
					localeTag=me.getString(R.string.Town);
					
					setInCity(true);
					
					// In town the direction is forward and the milestone is reset to 0, so the
					// first road reading above 0 after a town counts as forward.
					direction=-1;
					lastKnownMilestone=0;
					
					if(!expired)
						status=me.getString(R.string.statusInTown); //If expired, STAY expired!
				}
	
	//Inventory
				{					
					// When the bag grows, existing slots are kept in a larger array.
					int imax=parseIntSafe(getJsonString("inventory_max_num"));
					
					if(this.trophyList!=null && imax>maxInventory)
					{
						TrophyInfo[] newList=new TrophyInfo[imax];
						for(int i=0;i<maxInventory;i++)
							newList[i]=trophyList[i];
						trophyList=newList;
					}
					
					maxInventory=imax;
				}
				
				{
					inventory=parseIntSafe(getJsonString("inventory_num"));
					
					// Must run after maxInventory is set, because updateTrophies sizes and walks
					// trophyList by that value.
					boldInventory=updateTrophies(me);
					
					// 12 items in 20 slots with 3 bold and 5 activatable gives "12/20 (3/5)".
					inventoryText=inventory+"/"+maxInventory+" ("+boldInventory+"/"+activeInventory+")";
				}
		
	//Quest Progress
				{
					// A rise in quest progress after the first refresh since startup sets
					// cityQuestClear; entering a town clears it again.
					int qp=questProgress;
					
					questProgress=parseIntSafe(getJsonString("quest_progress"));
					
					if(qp<questProgress && !virgin)
					{
						cityQuestClear=true;
					}
					
					questProgressText=questProgress+"%";
				}							
					
				lastRecord=getJsonString("diary_last");
				
	//Expedition
				beastsF=parseIntSafe(getJsonString("ark_f"));
				// The text is built again after both counts are read, so the final text holds the
				// new values.
				setBeastsText(beastsM, beastsF);
				beastsM=parseIntSafe(getJsonString("ark_m"));
				setBeastsText(beastsM, beastsF);
		
	//Arena
				arenaWon=parseIntSafe(getJsonString("arena_won"));
				setArenaText(arenaWon, arenaLost);
				arenaLost=parseIntSafe(getJsonString("arena_lost"));
				setArenaText(arenaWon, arenaLost);
		
	//Savings
				savingsText=getJsonString("savings");
				
				{ 
					// duelType is the raw fight_type, or "" when there is none.
					String f_type=getJsonString("fight_type");
					
					duelType="";
					if(f_type!=null && !f_type.equals("")) duelType=f_type;

					boolean inArena=getJsonBoolean("arena_fight");
	
					//Safe-lock the cdDuelType
					if(cdDuelType==null)
						cdDuelType="";

					// The cool-down bookkeeping runs while a fight type is reported or still
					// remembered in cdDuelType from the last full refresh.
					if( !cdDuelType.equals("") || !f_type.equals("") )		//Skip the cool down logic when not in or after a duel
					{
						boolean needThis, fromStart;
						int cd, ko;
						
						// The remembered type wins, so the refresh where the fight type disappears
						// still uses the duel that just ended; a type missing from the duel list
						// falls back to the unknown id.
						String koS = (!cdDuelType.equals("")) ? cdDuelType : f_type;
						
						duelIndex=0;
						if(PhraseCache.findDuelIndex(me, koS) < 0) koS=me.getString(R.string.GP_DUELS_UNKNOWN_ID);	//If not found, unknown
						
						needThis=false; cd=0; ko=0; fromStart=false;
						// The last GP_DUELS entry with this id supplies the settings and
						// duelIndex; with no match duelIndex stays 0 and needThis false.
						for(int i=0;i<PhraseCache.countPhraseSetsById(me, R.string.GP_DUELS);i++)
						if(PhraseCache.getPhraseValue(me, R.string.GP_DUELS, i, R.string.GP_DUELS_ID).equals(koS))
						{
							needThis = parseIntSafe(PhraseCache.getPhraseValue(me, R.string.GP_DUELS, i, R.string.GP_DUELS_CD_NOTIFY)) > 0;
							fromStart = parseIntSafe(PhraseCache.getPhraseValue(me, R.string.GP_DUELS, i, R.string.GP_DUELS_FROM_START)) > 0;
							cd = parseIntSafe(PhraseCache.getPhraseValue(me, R.string.GP_DUELS, i, R.string.GP_DUELS_COOLDOWN));
							ko = parseIntSafe(PhraseCache.getPhraseValue(me, R.string.GP_DUELS, i, R.string.GP_DUELS_KICKOUT));
							duelIndex=i;
						}
						
						if(fullData)
						{
							if(needThis)
							{
								// Types counted from the start save the time on the first full
								// refresh that sees the duel, while cdDuelType is still "". Other
								// types save it on each full refresh where an arena fight was seen
								// and arena_fight is now false.
								if(fromStart)
								{
									//1st time in duel, cache the time
									if(cdDuelType.equals(""))
									{
										recordDuelStart(me, koS);
									}
								}
								else if((cdDuelStarted)&&(!inArena)) 
								{
									recordDuelStart(me, koS);
								}
														
								//As soon as we left a duel
								if( (!cdDuelType.equals("")) && (f_type.equals("")) && ( !cdDuelStarted) )
								{
									// On the full refresh where the fight type is gone and no
									// arena fight was seen, the time is shifted: with cd 60 and ko
									// 30, timeToSave is now - 30 minutes, so getMinutesSinceDuel
									// gives 30 at once. Types counted from the start also subtract
									// the minutes since the start: a duel started 10 minutes ago
									// stores now - 40 minutes.
									int between=getMinutesSinceDuel(me,koS);
									
									long timeToSave = ko*60L*1000L+(System.currentTimeMillis()-cd*60L*1000L);
									
									saveDuelTime(me, koS, fromStart ? timeToSave-between*60L*1000L : timeToSave);	
								}
								
								// cdDuelStarted remembers an arena fight once seen; cdDuelType
								// takes the current type, which is "" once the duel is over and
								// ends the bookkeeping.
								cdDuelStarted = inArena || cdDuelStarted;
								cdDuelType=f_type;
							}
						}
						else
						{
							// Partial refreshes only clear the arena-seen flag.
							cdDuelStarted=false;
						}
					}
					
					// This reads inDuel from the previous refresh, because inDuel is updated only
					// below.
					if(!inDuel && !duelType.equals("") && !recentDuel)
					{
						status=me.getString(R.string.StatusDuelPending)+" "+PhraseCache.getPhraseValue(me, R.string.GP_DUELS, duelIndex, R.string.GP_DUELS_STATUS);
						statusColor=R.color.ORANGE;
					}
					
					// With no pending and no ongoing duel the arena-seen flag is cleared.
					if(!inDuel && duelType.equals(""))
					{
						cdDuelStarted=false;
					}
					
					// arena_fight marks an ongoing duel: RED, god power shown as unavailable, and
					// the ongoing status replaces the pending one.
					if(getJsonBoolean("arena_fight"))
					{
						inDuel=true;
						statusColor=R.color.RED;
						godPowerText=me.getString(R.string.NotAvailable);
						status=me.getString(R.string.StatusDuelOngoing)+" "+PhraseCache.getPhraseValue(me, R.string.GP_DUELS, duelIndex, R.string.GP_DUELS_STATUS);
					}
					else
					{
						godPowerText=godPower+"%";
						// When the fight ends, recentDuel remembers it until a fight type is
						// reported again.
						recentDuel=inDuel||recentDuel;
						inDuel=false;
					}
									
					if (duelType.equals("")==false)
					{
						recentDuel=false;				//Reset the flag once the duel type appears
					}
	
					// An arena fight without a fight type takes the default duel's id, so the
					// checks and the icon have a type.
					if(inDuel && duelType.equals("") )
					{
						Log.w("Hero", "WARNING: induel is true, but duel_type is not set. Setting to field, just in case!");
						duelType=PhraseCache.getPhraseValue(me, R.string.GP_DUELS, parseIntSafe(PhraseCache.getDefaultDuelIndex(me)), R.string.GP_DUELS_ID);
					}
						
				}
					
				// Status health alerts
				{
					// The duel and quest thresholds can only raise the health threshold for this
					// refresh: a setting of 30 with a duel setting of 50 gives 50 during a duel.
					// needMq uses the mini quest switch for both markers.
					boolean needMq=  miniQuestNotification && ( quest.contains("(мини)") || quest.contains("(гильд)") );
					
					int h=parseIntSafe(sprof.getString(me.getString(R.string.PREF_ALERT_HEALTH_DUEL), "0"));
					int y=parseIntSafe(sprof.getString(me.getString(R.string.PREF_ALERT_HEALTH_MINIQUEST), "0"));
					
					if(inDuel && !duelType.equals(""))
					{
						if(healthNotification<h) healthNotification=h;
					}
					
					if(needMq)
					{
						if(healthNotification<y) healthNotification=y;
					}
				}	
	
				{ 
					// Health 0 replaces any earlier status with the gendered dead text.
					if(intHealth==0) {
						status=getGenderedString(R.string.HeroDeadM, R.string.HeroDeadF, me);
						statusColor=R.color.BLACK;
					}
					
					healthTag=intHealth+"/"+maxHealth;
				}				
				
				//==== STATUS TRADE 
				if(traderTent && (!expired)) {
					// traderTent comes from the last checkTraderTent call, so the trade status
					// reflects the diary seen then.
					status=me.getString(R.string.statusTrader);
				}
					
				//====  AURA
				auraText=getJsonString("aura");
			}							//We filled info successfully!
			else  					//We DIDN'T do the full info refresh
			{
				// Partial data shows placeholders and sets intHealth to 0; the health and death
				// checks return early while fullInfo is false.
				healthTag  = "  ("+me.getString(R.string.NotAvailable)+")";

				intHealth=0;
				questProgressText=me.getString(R.string.NotAvailable);  //For Quest
				inventoryText=me.getString(R.string.NotAvailable);  //For Inventory				
			}			
			
			{
				// lastUpdate shows local time as "dd-MM-yyyy <At> HH:mm:ss".
				Calendar cl = Calendar.getInstance();
				
				String bt=String.format("%td-%tm-%tY", cl, cl, cl);
				String tt=String.format("%tT", cl);
				
				bt=bt+" "+me.getString(R.string.At)+" "+tt;
				
				lastUpdate = bt;
			}
	
			// Journal rules run only on full refreshes, after every field is set.
			if(fullData) processJournalRules(me);
			
			// virgin turns false only when a refresh gets this far, so a quest progress rise is
			// never counted on the first complete refresh.
			virgin=false;
						
			return true;
		
		}
		finally {
			// Runs on every exit, including throttled and failed ones, so the downloaded texts are
			// not kept in the object or its serialized form.
			jsonRaw=null;
			jsonText=null;
			parsedJson=null;
			
			newsPage=null;

			heroLock.unlock();
		}

	}
	
	/**
	 * Shared pattern of the check methods: a preference that differs from h's resets the notified
	 * flag so the alert can fire again, evaluateNotification decides, bit 2 is stored as the
	 * notified flag, losing it clears the stored id, and bit 1 makes the method return true. Here
	 * the alert is needed when godPower reaches the threshold (0 turns it off): threshold 80 with
	 * power 85 gives true on the first call and false later while the power stays above.
	 */
	public boolean checkGodPowerAlert(Hero h, Context me) { 
		boolean ret=false;
		int v;
		
		if(!fullInfo) return ret;
		
		if(godPowerThreshold!=h.godPowerThreshold) {
			godPowerNotified=false;
		}
		
		v=applyNotification(godPower>=godPowerThreshold && godPowerThreshold!=0, godPowerNotified, godPowerNotificationId, me);
		
		godPowerNotified=((v&2)==2);
		
		if((v&2)!=2)godPowerNotificationId=0;
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	/**
	 * Returns this god's stored entries, oldest first, or a one-element array with the
	 * JOURNAL_EMPTY text when the god has none.
	 */
	public final String[] getJournalEntries(Context me) {
		String p;
		SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(me);
		
		p=sharepref.getString(me.getString(R.string.HERO_JOURNAL), "");
		
		String[] things=p.split(":::::");
		
		for(int i=0;i<things.length;i++)
		{
			String[] gp=things[i].split("!!!!!");
			
			if(godName.equals(gp[0]))
			{
				return gp[1].split("#####");
			}
		}
		
		return new String[] { me.getString(R.string.JOURNAL_EMPTY) }; 
	}
	

	public final boolean isFullInfo() {
		return fullInfo;
	}
	
	public final boolean hasInventoryFlag() {
		return hasInventory;
	}
	
	public final String getGodName() {
		return godName;
	}
	
	public final String getGodToken() {
		return godToken;
	}
	
	public final void setGodToken(String token) {
		godToken=token;
	}
	
	public final int getNeedNotifications() {
		return needNotifications;
	}
	
	public final void setNeedNotifications(int temp) {
		needNotifications=temp;
	}
	
	public final boolean isVirgin() {
		return virgin;
	}
	
	
	/**
	 * Marks the trophies that match an enabled trophy category or today's trophy of the day, and
	 * collects those whose alert just became due into newTrophies. Category matching tests the
	 * trophy name as a substring of the descriptions of all enabled categories run together;
	 * trophy-of-the-day names are wrapped as "#name#", so only whole names match, ignoring case.
	 */
	public final boolean checkTrophyAlert(Context me)
	{	
		boolean ret=false;
		int newCount=0;
		String t="";
		String td="";
		
		if(!fullInfo) return false;
		
		SharedPreferences sprof = PreferenceManager.getDefaultSharedPreferences(me);
		
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_ARENA), false)) 	t+= PhraseCache.getPhrase(me, "DescTrophiesArena");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_AURA), false)) 	t+= PhraseCache.getPhrase(me, "DescTrophiesAura");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_GIFT), false)) 	t+= PhraseCache.getPhrase(me, "DescTrophiesGift");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_GODPOWER), false)) t+= PhraseCache.getPhrase(me, "DescTrophiesGodPower");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_GOLDMELTING), false)) t+= PhraseCache.getPhrase(me, "DescTrophiesGoldMelting");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_HEAL), false)) t+= PhraseCache.getPhrase(me, "DescTrophiesHealing");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_INVITE), false)) t+= PhraseCache.getPhrase(me, "DescTrophiesInvite");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_SURPRIZE), false)) t+= PhraseCache.getPhrase(me, "DescTrophiesSurprize");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_TELEPORT), false)) t+= PhraseCache.getPhrase(me, "DescTrophiesTeleport");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_TRANSMUTING), false)) t+= PhraseCache.getPhrase(me, "DescTrophiesTransmuting");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_MINIQUEST), false)) t+= PhraseCache.getPhrase(me, "DescTrophiesMiniQuest");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_DUEL), false)) t+= PhraseCache.getPhrase(me, "DescTrophiesArenaSend");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_BOSS), false)) t+= PhraseCache.getPhrase(me, "DescTrophiesBoss");
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_TALE), false)) t+= PhraseCache.getPhrase(me, "DescTrophiesTale");
		
		if(sprof.getBoolean(me.getString(R.string.PREF_TROPHY_OF_THE_DAY), false) && trophyOfTheDay!=null) {
			for(String s: trophyOfTheDay)
				if(s!=null) td += "#"+s+"#"; 
		}
		
		if(trophyList!=null)
		{
			for(TrophyInfo trophy : trophyList)
			{
				if(trophy!=null) {
					// Every trophy gets an extra description, the trophy-of-the-day text or the
					// short notify text, whether it is selected or not.
					if(td.contains("#"+trophy.getName().toLowerCase()+"#"))
						trophy.setExtraDescription(me.getString(R.string.TrophyOfTheDayDescriotion));
					else
						trophy.setExtraDescription(me.getString(R.string.TrophyNotifyShort));
				}
				
				if(trophy!=null) {
					int v;
					
					// The empty-name test is needed because t.contains("") is true for any t.
					boolean sel = (!trophy.getName().equals("") && t.contains(trophy.getName())) || td.contains("#"+trophy.getName().toLowerCase()+"#");
					
					v=applyNotification(sel, trophy.getNotified(), trophy.getNotificationId(), me);
					
					if((v&2)!=2) {
						trophy.setNotificationId(0);
					}
					
					trophy.setNotified((v&2)==2);
					
					if((v&1)==1)
					{
						// newTrophies is created when first needed and filled from index 0 on each
						// call; past maxInventory entries a due trophy still makes the method
						// return true but is only logged.
						if(newTrophies==null)
							newTrophies=new TrophyInfo[maxInventory];
						
						if(newCount>=maxInventory) {
							Log.w("Hero","New Trophy List FULL!!!!!");
							ret=true;
						}
						else
						{
							newTrophies[newCount++]=trophy;
							ret=true;
						}													
					}
				}
			}
		}
		
		return ret;
	}
	
	public final boolean isInDuel() {
		return inDuel;
	}
	
	/**
	 * duelIndex is the GP_DUELS entry chosen in refresh, 0 when no duel matched.
	 */
	public final String getDuelName(final Context me)
	{
		return PhraseCache.getPhraseValue(me, R.string.GP_DUELS, duelIndex, R.string.GP_DUELS_NAME);
	}
	
	public final String getDuelType() {
		return duelType;
	}
	
	public final int getDuelIconIndex(final Context me)
	{
		return PhraseCache.getDuelNumber(me, duelIndex, R.string.GP_DUELS_ICON_INDEX);
	}
	
	public final int getInventory() {
		return inventory;
	}
	
	public final int getMaxInventory() {
		return maxInventory;
	}
	
	public final int getBoldInventory() {
		return boldInventory;
	}
	
	public final String getInventoryText() {
		return inventoryText;
	}
	
	public final String getGuildName() {
		return guildName;
	}
	
	public final String getGuildPosition() {
		return guildPosition;
	}
	
	public final String getGoldApprox() {
		return goldApprox;
	}
	
	public final int getGoldInt() {
		return goldInt;
	}
	
	public final int getLevel() {
		return level;
	}
	
	public final int getTraderLevel() {
		return traderLevel;
	}
	
	public final int getLevelProgress() {
		return levelProgress;
	}
	
	public final int getMaxHealth() {
		return maxHealth;
	}
	
	public final int getIntHealth() {
		return intHealth;
	}
	
	public final String getHeroName() {
		return heroName;
	}
	
	public final String getMotto() {
		return motto;
	}
	
	public final String getAlignment() {
		return alignment;
	}
	
	public final String getQuest() {
		return quest;
	}
	
	public final int getQuestProgress() {
		return questProgress;
	}
	
	public final String getQuestProgressText() {
		return questProgressText;
	}
	
	public final int getGodPower() {
		return godPower;
	}
	
	public final int getMaxGodPower() {
		return maxGodPower;
	}
	
	public final String getGodPowerText() {
		return godPowerText;
	}
	
	public final String getLocaleTag() {
		return localeTag;
	}
	
	public final String getStatus() {
		return status;
	}
	
	public final String getLocaleDetails() {
		return localeDetails;
	}
	
	public final boolean isInCity() {
		return inCity;
	}

	public final String getBricksTag() {
		return bricksTag;
	}
	
	public final String getBricksValue() {
		return bricksValue;
	}
	
	public final boolean isTempleComplete() {
		return templeComplete;
	}
	
	public final boolean isSavingsComplete() {
		return savingsComplete;
	}
	
	public final boolean isArkComplete() {
		return arkComplete;
	}	
	
	public final String getWoodTag() {
		return woodTag;
	}
	
	public final String getWoodValue() {
		return woodValue;
	}
	
	public final String getGender() {
		return gender;
	}
	
	public final String getPetName() {
		return petName;
	}
	
	public final String getPetClass() {
		return petClass;
	}
	
	public final int getPetLevel() {
		return petLevel;
	}
	
	public final boolean isPetWounded() {
		return petWounded;
	}
	
	public final String getLastRecord() {
		return lastRecord;
	}
	
	public final TrophyInfo[] getTrophyList() {
		return trophyList;
	}
	
	public final String getLastUpdate() {
		return lastUpdate;
	}
	
	//Hands over the list of new trophies and forgets it
	public final TrophyInfo[] takeNewTrophies() {
		TrophyInfo[] ret=newTrophies;
		newTrophies=null;
		return ret;
	}
	
	public final int getDirection() {
		return direction;
	}
	
	public final String getArenaText() {
		return arenaText;
	}
	
	public final String getSavingsText() {
		return savingsText;
	}
	
	public final String getSavingsCompleteText() {
		return savingsCompleteText;
	}
	
	public final String getBeastsText() {
		return beastsText;
	}

	public final long getLastRefresh() {
		return lastRefresh;
	}
	
	public final int getStatusColor() {
		return statusColor;
	}

	public final String getHealthTag() {
		return healthTag;
	}

	public final void setGodPowerNotificationId(int i) {
		godPowerNotificationId = i;
	}
	
	public final void setStatus(String s) {
		status = s;
	}
	
	/**
	 * Alert for an ongoing duel. The notify and critical switches are per duel type: a generic key
	 * prefix plus the type id. A type missing from the duel list is first rewritten to the unknown
	 * id, which also changes what getDuelType returns; the critical switch lets the alert through
	 * in critical-only mode.
	 */
	public final boolean checkDuelNotify(final Context me) { 
		boolean ret=false;
		boolean needThis=false, isCritical=false;
		int v;
		
		if(!fullInfo) return ret;
		
		if(!duelType.equals("")) {
			if(PhraseCache.findDuelIndex(me, duelType) < 0) duelType=me.getString(R.string.GP_DUELS_UNKNOWN_ID);		// If not found, it's "Unknown"
					
			String key = me.getString(R.string.PreferenceDuelGenericKeyNotify);
			String vk = me.getString(R.string.PreferenceDuelGenericKeyCritical);
			
			key += duelType;
			vk += duelType;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(me);
			needThis=prefs.getBoolean(key, false);			
			isCritical=prefs.getBoolean(vk, false);
		}
			
		// With the switch off the flag is cleared, so turning it on again posts anew.
		if(!needThis) duelNotified=false;	
		
		v=evaluateNotification(inDuel && needThis, duelNotified, duelNotificationId, me, isCritical);
			
		duelNotified=((v&2)==2);
		
		if( ((v&2)!=2) ) duelNotificationId=0;
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	public final void setDuelNotificationId(int i) {
		duelNotificationId = i;
	}
	
	/**
	 * Alert for a pending duel: a fight type is set, but no arena fight is running, none just
	 * ended and none was seen for the current cool-down.
	 */
	public final boolean checkDuelWaitAlert(final Context me) { 
		boolean ret=false;
		boolean needThis=false, isCritical=false;
		int v;
		
		if(!fullInfo) return ret;
		
		if(!duelType.equals("")) {
			if(PhraseCache.findDuelIndex(me, duelType) < 0) {				// If not found, it's "Unknown"
				duelType=me.getString(R.string.GP_DUELS_UNKNOWN_ID);
			}
					
			String key = me.getString(R.string.PreferenceDuelGenericKeyWait);
			String vk = me.getString(R.string.PreferenceDuelGenericKeyCritical);
			
			key += duelType;
			vk += duelType;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(me);
			needThis=prefs.getBoolean(key, false);			
			isCritical=prefs.getBoolean(vk, false);
		}
		
		if(!needThis) duelWaitNotified=false;
					
		v=evaluateNotification( (!inDuel && !recentDuel && !cdDuelStarted && needThis), duelWaitNotified, duelWaitNotificationId, me, isCritical);
				
		duelWaitNotified=((v&2)==2);
		
		if( ((v&2)!=2) ) duelWaitNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	
	public final void setDuelWaitNotificationId(int i) {
		duelWaitNotificationId = i;
	}
	

	/**
	 * Needed when intHealth is at or below the threshold (0 turns it off). A threshold that
	 * differs from h's, for example one raised for a duel, resets the notified flag.
	 */
	public final boolean checkHealthAlert(Hero h, Context me) { 
		boolean ret=false;
		int v;
		
		if(!fullInfo) return ret;
		
		//If the threshold changed, notify again
		if(healthNotification!=h.healthNotification) {
			healthNotified=false;
		}
		
		v=applyNotification(intHealth<=healthNotification && healthNotification!=0, healthNotified, healthNotificationId, me);
		
		healthNotified=((v&2)==2);
		
		if((v&2)!=2)healthNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	public final void setHealthNotificationId(int i) {
		healthNotificationId = i;
	}
	
/**
 * Check Expired Properties
 */
	
	public final boolean checkExpiredAlert(Hero h, Context me) { 
		// Needed when the expiry switch is on and the document reported expired.
		boolean ret=false;
		int v;
		
		if(!fullInfo) return ret;
		
		if(expiredNotification!=h.expiredNotification) {
			expiredNotified=false;
		}
		
		v=applyNotification( expiredNotification && expired, expiredNotified, expiredNotificationId, me);
		
		expiredNotified=((v&2)==2);
		
		if((v&2)!=2) expiredNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	public final void setExpiredNotificationId(int i) {
		expiredNotificationId = i;
	}
	
	public final boolean getExpired() {
		return expired;
	}

	
	//True - trading, false - in city or not trading
	public final boolean checkTraderTent(final Context me) 
	{	
		// Decides from the latest diary text whether the hero is at a trader. In town everything
		// is reset. An active tent is kept while the milestone or the diary text is unchanged.
		// Otherwise StreetTrader phrases are tried as regexes against the whole original text,
		// then TraderKeys as regexes in the lowercase text, each skipped when any
		// TraderKeysExclude regex also matches.
		if(inCity)
		{
			lastTradePosition=-1;
			lastTradePhrase="";
			traderTent=false;
			traderNotified = false;
			return false;
		}
		
		if(traderTent)
		{
			// Either an unchanged milestone or an unchanged diary text keeps the tent, so the
			// state survives refreshes that neither move the hero nor add a diary line.
			if( (lastTradePosition==parseIntSafe(localeDetails) || lastTradePhrase.equals(lastRecord)) ) 
			{
				//We have already caught this phrase
				return true;
			}
		}
				
		traderTent=false;
		traderNotified = false;
		
		lastTradePosition=-1;
		lastTradePhrase="";

		String[] tph=PhraseCache.getPhraseEntries(me, "StreetTrader");
		String[] tpk=PhraseCache.getPhraseEntries(me, "TraderKeys");
		String[] tex=PhraseCache.getPhraseEntries(me, "TraderKeysExclude");
	
		for(String item : tph)
		{
			if(lastRecord.matches(item)) {
				traderTent=true;
				
				//Mark the position					
				lastTradePosition=parseIntSafe(localeDetails);
				lastTradePhrase=lastRecord;
				
				return true;
			}
		}
		
		for(String item : tpk)
		{
			if(lastRecord.toLowerCase().matches(".*"+item+".*")) {
				boolean n  = false;
						
				for(String xitem : tex)
				{
					if(lastRecord.toLowerCase().matches(".*"+xitem+".*")) n=true;
				}
				
				if(!n) {
					traderTent=true;
					
					lastTradePosition=parseIntSafe(localeDetails);
					lastTradePhrase=lastRecord;
								
					//A keyword in quotes is not a trade
					if(containsQuotedWord(lastRecord.toLowerCase(), item)) {
						// A keyword inside «» is not a trade, though lastTradePosition and
						// lastTradePhrase stay set from above.
						traderTent=false;
						return false;
					}
					else
						return true;
				}
			}
		}
		
		return false;
	}
	
	
/**
 * Code for Trader Tent Notification
 */
	public final boolean checkTraderAlert(Hero h, Context me) { 
		// checkTraderTent runs only when the trader switch is on, because && short-circuits; with
		// the switch off traderTent keeps its last value.
		boolean ret=false;
		int v;
		
		if(!fullInfo) return ret;
		
		if(traderNotification != h.traderNotification) {
			traderNotified=false;
		}
		
		v=applyNotification(traderNotification && checkTraderTent(me), traderNotified, traderNotificationId, me);
		
		traderNotified=((v&2)==2);
		
		if((v&2)!=2) traderNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
		
	}
	
	public final void setTraderNotificationId(int i) {
		traderNotificationId = i;
	}
	
/* Monster of the day */
	
	public final String checkMonsterOfTheDay(Hero h, Context me) { 
		// Returns the monster-of-the-day name found in the diary only on the call where its
		// notification becomes due, and null otherwise. lastModPosition keeps the milestone of the
		// catch and goes back to -1 whenever nothing is found, including when the switch is off.
		String ret=null;
		int v;
		String[] exc;
		
		String victim=null;
		
		if(!fullInfo) return null;
		
		boolean chk=false;
		
		if(modNotification != h.modNotification) {
			modNotified=false;
		}
		
		if(modNotification)
		{
			exc=PhraseCache.getPhraseEntries(me, "MonsterExclude");
		
			int foundMonsterIndex=findWantedMonster(me, monsterOfTheDay, exc, lastModPosition);
			
			if(foundMonsterIndex>=0)
			{
				lastModPosition=parseIntSafe(localeDetails);
				victim=monsterOfTheDay[foundMonsterIndex];
			}
			
			if(victim!=null)
			{
				chk=true;
			}
		}
		
		v=applyNotification( (chk), modNotified, modNotificationId, me);
		
		modNotified=((v&2)==2);

		if((v&2)!=2) modNotificationId=0;
		
		if(victim==null )lastModPosition=-1;
		
		if((v&1)==1) ret=victim;
		
		return ret;		
	}
	
	public final void setModNotificationId(int i) {
		modNotificationId = i;
	}

	
//TAMMABLES
	
	private void loadTammableData(final Context me)
	{
		// Loads once, until resetTammableCache clears the arrays. Each "Pets" entry is a name
		// followed by up to four levels read in the column order of tammableLevels; missing levels
		// default to 18 and 1000, and names are trimmed and lowercased.
		if(tammableMonsters!=null) return;		//DON'T load if we already did
		
		String[] tammableRaw = PhraseCache.getPhraseEntries(me, "Pets");
		
		trophyMonsters = PhraseCache.getPhraseEntries(me, "TrophyMonsters");
		specialMonsters = PhraseCache.getPhraseEntries(me, "SpecialMonsters");
		
		// The trailing space means a special monster matches only when a space follows its name in
		// the diary: "imp " is found in "an imp attacks" but not in "an imp.".
		for(int k=0;k<specialMonsters.length;k++) specialMonsters[k]=specialMonsters[k]+" ";
			
		tammableMonsters=new String[tammableRaw.length];
		tammableLevels=new int[tammableRaw.length][4];
		
		for(int i=0;i<tammableRaw.length;i++)
		{
			String[] fullTammable=tammableRaw[i].split(",");
			
			if(fullTammable.length>0)
			{
				tammableMonsters[i]=fullTammable[0].trim().toLowerCase();
				
				for(int j=1;j<=4;j++) {
					if(fullTammable.length>=(j+1))
					{
						tammableLevels[i][j-1]=parseIntSafe(fullTammable[j].trim());
					}
					else
					{
						//Default values
						switch(j) {
							case 1: tammableLevels[i][j-1]=18; break;
							case 2: tammableLevels[i][j-1]=1000; break;
							case 3: tammableLevels[i][j-1]=18; break;
							case 4: tammableLevels[i][j-1]=1000; break;
							default: tammableLevels[i][j-1]=50; break;
						}
					}
				}
			}
			else
			{
				Log.w("Hero","Error splitting tammable monster string: "+tammableRaw[i]);
			}
			
		}
	}
	
	public final String getAuraText()
	{
		return auraText;
	}
	
	/**
	 * Needed when the switch is on, the hero has an aura, and h had none or the same one; a change
	 * from one aura to another is not needed, which cancels the shown notification.
	 */
	public final boolean checkAuraAlert(Hero h, Context me) { 
		boolean ret=false;
		int v;
		
		if(!fullInfo) return false;
		
		boolean chk=false;
		
		if(auraNotification != h.auraNotification) {
			auraNotified=false;
		}
		
		chk=auraNotification && !auraText.equals("") && (h.auraText.equals("") || h.auraText.equals(auraText));
		
		v=applyNotification(chk, auraNotified, auraNotificationId, me);
		
		auraNotified=((v&2)==2);

		if((v&2)!=2) auraNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;		
	}
	
	
	public final void setAuraNotificationId(int i) {
		auraNotificationId = i;
	}
	
	public final void setTammableNotificationId(int i) {
		tammableNotificationId = i;
	}
	
	/**
	 * Same flow as the monster-of-the-day check, but with the level switch on, the found pet must
	 * also fit the level range for the hero's ark state: with the default range 18 to 1000, a
	 * level 15 hero is skipped.
	 */
	public final String checkTammableAlert(Hero h, Context me) { 
		String ret=null;
		int v;
		String[] exc;
		
		String victim=null;
		
		if(!fullInfo) return null;
		
		boolean chk=false;
		
		if(tammableNotification != h.tammableNotification) {
			tammableNotified=false;
		}
		
		if(tammableNotification)
		{
			exc=PhraseCache.getPhraseEntries(me, "MonsterExclude");
			
			//Level columns: 0-1 without the ark, 2-3 with it
			int lArk, rArk;
			
			if(arkComplete)
			{
				lArk=2; rArk=3;
			}
			else
			{
				lArk=0; rArk=1;
			}
			
			int foundTammableIndex=findWantedMonster(me, tammableMonsters, exc, lastTammablePosition);
			
			if(foundTammableIndex>=0)
			{
				if( !tammableLevel || (level>=tammableLevels[foundTammableIndex][lArk] && level<=tammableLevels[foundTammableIndex][rArk]) )
				{
					lastTammablePosition=parseIntSafe(localeDetails);
					victim=tammableMonsters[foundTammableIndex];										
				}
			}
			
			if(victim!=null)
			{
				chk=true;
			}
		}
		
		v=applyNotification(chk, tammableNotified, tammableNotificationId, me);
		
		tammableNotified=((v&2)==2);

		if((v&2)!=2) tammableNotificationId=0;
		
		if(victim==null) lastTammablePosition=-1;
		
		if((v&1)==1) ret=victim;
		
		return ret;		
	}
	
	
/* Trophy Monster */
	
	public final void setTrophyMonsterNotificationId(int i) {
		trophyMonsterNotificationId = i;
	}
	
	/**
	 * Same flow as the monster-of-the-day check, over the trophy monster list.
	 */
	public final String checkTrophyMonsterAlert(Hero h, Context me) { 
		String ret=null;
		int v;
		String[] exc;
		
		String victim=null;
		
		if(!fullInfo) return null;
		
		boolean chk=false;
		
		if(trophyMonsterNotification != h.trophyMonsterNotification) {
			trophyMonsterNotified=false;
		}
		
		if(trophyMonsterNotification)
		{
			exc=PhraseCache.getPhraseEntries(me, "MonsterExclude");
			
			int foundMonsterIndex=findWantedMonster(me, trophyMonsters, exc, lastTrophyMonsterPosition);
			
			if(foundMonsterIndex>=0)
			{
				lastTrophyMonsterPosition=parseIntSafe(localeDetails);
				victim=trophyMonsters[foundMonsterIndex];
			}
			
			if(victim!=null)
			{
				chk=true;
			}
		}
		
		v=applyNotification(chk, trophyMonsterNotified, trophyMonsterNotificationId, me);
		
		trophyMonsterNotified=((v&2)==2);

		if((v&2)!=2) trophyMonsterNotificationId=0;
		
		if(victim==null) 
		{
			lastTrophyMonsterPosition=-1;
		}		
		
		if((v&1)==1) ret=victim;
		
		return ret;		
	}

	
/* Special Monster */

	public final void setSpecialMonsterNotificationId(int i) {
		specialMonsterNotificationId = i;
	}
	
	/**
	 * Same flow over the special monster list, whose names carry a trailing space.
	 */
	public final String checkSpecialMonsterAlert(Hero h, Context me) { 
		String ret=null;
		int v;
		String[] exc;
		
		String victim=null;
		
		if(!fullInfo) return null;
		
		boolean chk=false;
		
		if(specialMonsterNotification != h.specialMonsterNotification) {
			specialMonsterNotified=false;
		}
		
		if(specialMonsterNotification)
		{
			exc=PhraseCache.getPhraseEntries(me, "MonsterExclude");
			
			int foundMonsterIndex=findWantedMonster(me, specialMonsters, exc, lastSpecialMonsterPosition);
			
			if(foundMonsterIndex>=0)
			{
				lastSpecialMonsterPosition=parseIntSafe(localeDetails);
				victim=specialMonsters[foundMonsterIndex];
			}
			
			if(victim!=null)
			{
				chk=true;
			}
		}
		
		v=applyNotification(chk, specialMonsterNotified, specialMonsterNotificationId, me);
		
		specialMonsterNotified=((v&2)==2);

		if((v&2)!=2) specialMonsterNotificationId=0;
		
		if(victim==null) lastSpecialMonsterPosition=-1;
		
		if((v&1)==1) ret=victim;
		
		return ret;		
	}
	
	/**
	 * The next full refresh reads all four lists again from the phrases.
	 */
	public final void resetTammableCache()
	{
		tammableMonsters=null;
		tammableLevels=null;
		specialMonsters=null;
		trophyMonsters=null;
	}

	
	/* Death notification */
	
	public final boolean checkDeathAlert(Hero h, Context me) { 
		// Needed when the switch is on and health is 0; the fullInfo guard keeps the placeholder 0
		// of a partial refresh from counting.
		boolean ret=false;
		int v;
		
		if(!fullInfo) return ret;
		
		if(deathNotification != h.deathNotification) {
			deathNotified=false;
		}
		
		v=applyNotification(deathNotification && intHealth==0, deathNotified, deathNotificationId, me);
		
		deathNotified=((v&2)==2);
		
		if((v&2)!=2) deathNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	public final void setDeathNotificationId(int i) {
		deathNotificationId = i;
	}
	
	/* Wounded pet notification */
	
	public final boolean checkWoundedAlert(Hero h, Context me) { 
		// Unlike most checks this one has no fullInfo guard, so the pet's wounded flag counts
		// after partial refreshes too.
		boolean ret=false;
		int v;
		
		if(woundedNotification != h.woundedNotification) {
			woundedNotified=false;
		}
		
		v=applyNotification(woundedNotification && petWounded, woundedNotified, woundedNotificationId, me);
		
		woundedNotified=((v&2)==2);
		
		if((v&2)!=2) woundedNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	public final void setWoundedNotificationId(int i) {
		woundedNotificationId = i;
	}
	
	/* Quest Completion notification */
	
	public final boolean checkQuestAlert(Hero h, Context me) { 
		// Needed when quest progress reaches the percentage threshold: threshold 90 with progress
		// 95 gives true once.
		boolean ret=false;
		int v;
		
		if(!fullInfo) return ret;
		
		if(questNotification != h.questNotification) {
			questNotified=false;
		}
		
		v=applyNotification(questProgress>=questNotification && questNotification!=0, questNotified, questNotificationId, me);
		
		questNotified=((v&2)==2);
		
		if((v&2)!=2) questNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	public final void setQuestNotificationId(int i) {
		questNotificationId = i;
	}

	//Mini Quest 
	
	public final boolean checkMiniQuestAlert(Hero h, Context me) { 
		// No fullInfo guard; the mini marker in the quest text alone makes the alert needed.
		boolean ret=false;
		int v;
		
		if(miniQuestNotification != h.miniQuestNotification) {
			miniQuestNotified=false;
		}
		
		v=applyNotification(miniQuestNotification && quest.contains("(мини)"), miniQuestNotified, miniQuestNotificationId, me);
		
		miniQuestNotified=((v&2)==2);
		
		if((v&2)!=2) miniQuestNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	public final void setMiniQuestNotificationId(int i) {
		miniQuestNotificationId = i;
	}
	
	//Guild Quest 
	
	public final boolean checkGuildQuestAlert(Hero h, Context me) { 
		// No fullInfo guard; the guild marker in the quest text alone makes the alert needed.
		boolean ret=false;
		int v;
		
		if(guildQuestNotification != h.guildQuestNotification) {
			guildQuestNotified=false;
		}
		
		v=applyNotification(guildQuestNotification && quest.contains("(гильд)"), guildQuestNotified, guildQuestNotificationId, me);
		
		guildQuestNotified=((v&2)==2);
		
		if((v&2)!=2) guildQuestNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	public final void setGuildQuestNotificationId(int i) {
		guildQuestNotificationId = i;
	}

	/* Money (gold) notification */
	
	public final boolean checkMoneyAlert(Hero h, Context me) { 
		// Needed when goldInt reaches the threshold: 4000 against 3000 is needed. An unread amount
		// is -1, so it never meets a positive threshold.
		boolean ret=false;
		int v;
	
		if(moneyNotification != h.moneyNotification) {
			moneyNotified=false;
		}
		
		v=applyNotification(moneyNotification<=goldInt && moneyNotification!=0, moneyNotified, moneyNotificationId, me);
		
		moneyNotified=((v&2)==2);
		
		if((v&2)!=2) moneyNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	public final void setMoneyNotificationId(int i) {
		moneyNotificationId = i;
	}
	
	/* City *Any* notification */
	public final void setCityNotificationId(int i) {
		cityNotificationId = i;
	}
	
	/**
	 * Town alert; while a duel is pending or running it returns false without touching the
	 * notification state. In the capital with the capital alert on, this one is not needed, so it
	 * is cancelled and the capital alert takes over.
	 */
	public final boolean checkCityAlert(Hero h, Context me) { 
		boolean ret=false;
		int v;
		
		if(!fullInfo) return ret;

		if(inDuel || duelType.equals("")==false) return ret;
		
		if(cityNotification != h.cityNotification) {
			cityNotified=false;
		}
		
		v=applyNotification(((cityNotification)&&(inCity)&&(inDuel==false)&&(duelType.equals("")) && !(isInCapital(me) && capitalNotification)), cityNotified, cityNotificationId, me);
		
		cityNotified=((v&2)==2);
		
		if((v&2)!=2) cityNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	/**
	 * Needed while the hero is in the capital town, with the same duel guard as the town alert.
	 */
	public final boolean checkCapitalAlert(Hero h, Context me) { 
		boolean ret=false;
		int v;
		
		if(!fullInfo) return ret;

		if(inDuel || !duelType.equals("")) return ret;
		
		if(capitalNotification != h.capitalNotification) {
			capitalNotified=false;
		}
		
		v=applyNotification((capitalNotification)&&(isInCapital(me))&&(inDuel==false)&&(duelType.equals("")), capitalNotified, capitalNotificationId, me);
		
		capitalNotified=((v&2)==2);
		
		if((v&2)!=2) capitalNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	
	public final void setCapitalNotificationId(int i) {
		capitalNotificationId = i;
	}
	
	
/*************
 * CITY EXIT NOTIFICATION
 *************/
	
	public final void setCityExitNotificationId(int i) {
		cityExitNotificationId = i;
	}
	
	/**
	 * Needed after leaving a town while walking forward, with no quest progress since that visit;
	 * expiry clears the visit flag.
	 */
	public final boolean checkCityExitAlert(Hero h, Context me) { 
		boolean ret=false;
		int v;
		
		if(!fullInfo) return ret;

		if(inDuel || !duelType.equals("")) return ret;
		
		if(cityExitNotification != h.cityExitNotification) {
			cityExitNotified=false;
		}
		
		v=applyNotification(cityExitNotification && (!inCity) && !cityQuestClear && everBeenToCity && direction==-1, cityExitNotified, cityExitNotificationId, me);
		
		cityExitNotified=((v&2)==2);
		
		if((v&2)!=2) cityExitNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}

/*************
 * DEFECT NOTIFICATION
 *************/
	
	public final void setDefectNotificationId(int i) {
		defectNotificationId = i;
	}
	
	/**
	 * The Defecting pattern must match the whole quest text, not just a part of it.
	 */
	public final boolean checkDefectAlert(Hero h, Context me) { 
		boolean ret=false;
		int v;
		
		if(!fullInfo) return ret;

		if(defectNotification != h.defectNotification) {
			defectNotified=false;
		}
		
		Pattern p=Pattern.compile(me.getString(R.string.Defecting));
		Matcher m=p.matcher(quest);
		
		v=applyNotification(defectNotification && m.matches(), defectNotified, defectNotificationId, me);
		
		defectNotified=((v&2)==2);
		
		if((v&2)!=2) defectNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}
	

	/*************
	 * U-TURN NOTIFICATION
	 *************/
	
	public final void setUTurnNotificationId(int i) {
		uTurnNotificationId = i;
	}
	
	/**
	 * A U-turn is walking back (direction +1) on the road. A special quest in this hero or in h
	 * blocks it, and a special quest in h returns before the notified flag is touched.
	 */
	public final boolean checkUTurnAlert(Hero h, Context me) { 
		boolean ret=false;
		int v;
		
		if(!fullInfo || h.hasSpecialQuest()) return ret;

		if(uTurnNotification != h.uTurnNotification) {
			uTurnNotified=false;
		}
		
		v=applyNotification(uTurnNotification && (!inCity) && (direction==1) && ( !hasSpecialQuest() && !h.hasSpecialQuest() ), uTurnNotified, uTurnNotificationId, me);
		
		uTurnNotified=((v&2)==2);
		
		if((v&2)!=2) uTurnNotificationId=0;
		
		if((v&1)==1) ret=true;
		
		return ret;
	}	
	
	public final void setGreyStatusColor() {
		statusColor=R.color.GREY;
	}
	
	public final int getStatusColorValue() {
		return statusColor;
	}
	
//=======================
//Trophies
//=======================
	
	//Marks a trophy we already know as present and updates its count
	private boolean markExistingTrophy(String name, int count)
	{
		// Only the first known trophy with that name that is not yet checked is marked, so
		// repeated names in trophyList are matched one to one.
		if(trophyList!=null)
		{
			for(TrophyInfo tp : trophyList)
			{
				if(tp!=null && name.equals(tp.getName()) && !tp.getCheck())
				{
					tp.setCheck(true);
					tp.setCount(count);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Rebuilds trophyList from the inventory object, or from activatables when there is none, and
	 * returns the bold item count weighted by cnt. Known trophies are matched by name and stay in
	 * place, new ones are queued, and those no longer present are removed with their notifications
	 * cancelled; activeInventory receives the count of items activatable by the user or on the
	 * arena.
	 */
	private int updateTrophies(final Context me)
	{
		int boldCount=0;
		
		TrophyInfo trps[]=new TrophyInfo[maxInventory];
		int trpIndex=0;
		int countAT=0;
		
		JSONObject invo=null;
		
		// A missing or bad inventory leaves invo null and selects the activatables path; if that
		// fails too, no items are read and every trophy is removed below.
		try { invo = new JSONObject(getJsonString("inventory")); } catch (JSONException e1) {}
		
		try {
			if(invo==null) {
				//Inventory not found, try to use activatables
				invo=toInventoryJson(new JSONArray(getJsonString("activatables")));
				hasInventory=false;
			}
			else
			{
				hasInventory=true;
			}
		} catch (JSONException e2) {
		}
		
		Iterator<String> iter = (invo!=null)?invo.keys():null;
		
		if(trophyList==null)
		{
			trophyList = new TrophyInfo[maxInventory];
		}
			
		while(iter!=null && iter.hasNext())
		{
			String key2 = iter.next();
			JSONObject trp;

			try {
				trp = new JSONObject( invo.optString(key2) );
			} catch (JSONException e1) {
				trp=null;
			}

			if(trp != null) {
				// Counts are weighted by cnt: an entry with price 10 and cnt 3 adds 3 to the bold
				// count.
				boolean bold = trp.optInt("price", 0)>0;
				boolean onArena = trp.optBoolean("activate_on_arena");
				boolean act = trp.optBoolean("activate_by_user") | onArena;
				String desc = trp.optString("description");
				int pos = trp.optInt("pos",0);
				int godPower = trp.optInt("needs_godpower", 0);					
				String type = trp.optString("type", "");
				int inv = trp.optInt("cnt", 1);
				
				if(bold) boldCount+=inv;
				
				if(act) countAT+=inv;

				if(!markExistingTrophy(key2, inv))
				{
					TrophyInfo tp=new TrophyInfo();
					 
					tp.setActivate(act);
					tp.setArena(onArena);
					tp.setBold(bold);
					tp.setName(key2);
					tp.setDescription(desc);
					tp.setPosition(pos);
					tp.setType(type);
					tp.setGodPower(godPower);
					tp.setCount(inv);
					tp.setCheck(false);
					tp.setNotified(false);

					trps[trpIndex++]=tp;
				}
			}
		}
		
		//Drop trophies that are gone, clear the flag of the others
		for(int i=0;i<maxInventory;i++) {
			// The check flags set above last only for this pass: unchecked trophies have left the
			// inventory, checked ones are reset for the next refresh.
			if(trophyList[i]!=null) {
				if(trophyList[i].getCheck()==false) {
					cancelNotification(trophyList[i].getNotificationId(), me);
					trophyList[i]=null;
				}
				else {
					trophyList[i].setCheck(false);
				}
			}
		}
		
		int slot=0;
		
		// New trophies go into the lowest free slots as copies; when no slot is left the remainder
		// is only logged.
		for(int i=0 ; i<trpIndex && slot<maxInventory ; i++) {
			while(slot<maxInventory && trophyList[slot]!=null) slot++;
			if(slot<maxInventory) trophyList[slot] = new TrophyInfo(trps[i]);
			else {
				Log.w("Hero", "Unable to add "+(trpIndex-i)+"trophies. Bag full");
			}
		}				
		
		//Sort the trophies by their position
		for(int i=maxInventory-1 ; i>0 ; i--) {
			int g;
			
			// Moves each trophy to the slot equal to its position by swapping: slot 3 holding
			// position 1 and slot 1 holding position 3 swap in one step. g caps the swaps per slot
			// at maxInventory + 1, which ends a cycle such as two trophies with the same position.
			for(g=maxInventory; trophyList[i]!=null && trophyList[i].getPosition()!=i && g>=0; g--) {
				TrophyInfo tx=trophyList[trophyList[i].getPosition()];
				trophyList[trophyList[i].getPosition()]=trophyList[i];
				trophyList[i]=tx;
			}
			if(g<0) Log.w("Hero","CountBoldItems: breaking down infinite loop in trophy sort!");
		}
			
		this.activeInventory=countAT;
		
		return boldCount;
	}

	@Override
	public final String toString() {
		// Lists nearly every field in one line, with arrays through Arrays.toString; after a
		// refresh the JSON texts show as null.
		return "Hero [FullInfo="+fullInfo+", InDuel="+inDuel+", DuelType="+duelType+", DuelIndex="+duelIndex
				+", FieldDuelPersist="+fieldDuelPersist+", needNotifications="+needNotifications+", Virgin="+virgin
				+", PrevGodName="+prevGodName+", GodNameStr="+godName+", GodToken="+godToken+", XMLtext="+xmlText
				+", JSONtext="+jsonText+", JSONCount="+jsonCount+", XMLRaw="+xmlRaw+", JSONRaw="+jsonRaw
				+", LastPaperIssue="+lastPaperIssue+", LastPaperDate="+lastPaperDate+", LastPaperTime="+lastPaperTime
				+", HeroName="+heroName+", Status="+status+", StatusColor="+statusColor+", HealthTag="+healthTag
				+", Level="+level+", TraderLevel="+traderLevel+", LevelProgress="+levelProgress+", MaxHealth="+maxHealth
				+", IntHealth="+intHealth+", Inventory="+inventory+", MaxInventory="+maxInventory
				+", BoldInventory="+boldInventory+", ActiveInventory="+activeInventory+", InventoryText="+inventoryText
				+", GuildName="+guildName+", GuildPosition="+guildPosition+", GoldApprox="+goldApprox
				+", GoldInt="+goldInt+", Motto="+motto+", Alignment="+alignment+", QuestText="+quest
				+", QuestProgress="+questProgress+", QuestProgressText="+questProgressText+", GodPower="+godPower
				+", MaxGodPower="+maxGodPower+", GodPowerText="+godPowerText+", LocaleTag="+localeTag
				+", LocaleDetails="+localeDetails+", inCity="+inCity+", BricksTag="+bricksTag+", BricksValue="+bricksValue
				+", TempleComplete="+templeComplete+", SavingsComplete="+savingsComplete+", ArkComplete="+arkComplete
				+", SavingsCompleteText="+savingsCompleteText+", WoodTag="+woodTag+", WoodValue="+woodValue
				+", ArenaWon="+arenaWon+", ArenaLost="+arenaLost+", ArenaText="+arenaText+", SavingsText="+savingsText
				+", BeastsM="+beastsM+", BeastsF="+beastsF+", BeastsText="+beastsText+", Gender="+gender
				+", PetName="+petName+", PetClass="+petClass+", PetLevel="+petLevel+", PetWounded="+petWounded
				+", LastRecord="+lastRecord+", AuraText="+auraText+", TraderTent="+traderTent
				+", TraderNotification="+traderNotification+", TraderNotified="+traderNotified
				+", TraderNotificationID="+traderNotificationId+", LastTradePosition="+lastTradePosition
				+", LastTradePhrase="+lastTradePhrase+", MODFight="+modFight+", MODNotification="+modNotification
				+", MODNotified="+modNotified+", MODNotificationID="+modNotificationId
				+", LastMODPosition="+lastModPosition+", LastTrophyMonsterPosition="+lastTrophyMonsterPosition
				+", LastSpecialMonsterPosition="+lastSpecialMonsterPosition+", Capital="+capital
				+", DomainBase="+domainBase+", GodPowerThreshold="+godPowerThreshold
				+", GodPowerNotified="+godPowerNotified+", GodPowerNotificationID="+godPowerNotificationId
				+", DuelNotified="+duelNotified+", DuelNotificationID="+duelNotificationId
				+", DuelWaitNotified="+duelWaitNotified+", DuelWaitNotificationID="+duelWaitNotificationId
				+", RecentDuel="+recentDuel+", HealthNotification="+healthNotification
				+", HealthNotified="+healthNotified+", HealthNotificationID="+healthNotificationId
				+", Expired="+expired+", ExpiredNotification="+expiredNotification
				+", ExpiredNotified="+expiredNotified+", ExpiredNotificationID="+expiredNotificationId
				+", CoolDownNotificationString="+coolDownNotificationString+", CoolDownNotifiedString="+coolDownNotifiedString
				+", CoolDownNotificationIDString="+coolDownNotificationIdString+", JournalList="+journalList
				+", TrophyMonsterNotification="+trophyMonsterNotification+", TrophyMonsterNotified="+trophyMonsterNotified
				+", TrophyMonsterNotificationID="+trophyMonsterNotificationId
				+", SpecialMonsterNotification="+specialMonsterNotification
				+", SpecialMonsterNotified="+specialMonsterNotified+", SpecialMonsterNotificationID="+specialMonsterNotificationId
				+", DeathNotification="+deathNotification+", DeathNotified="+deathNotified
				+", DeathNotificationID="+deathNotificationId+", WoundedNotification="+woundedNotification
				+", WoundedNotified="+woundedNotified+", WoundedNotificationID="+woundedNotificationId
				+", QuestNotification="+questNotification+", QuestNotified="+questNotified
				+", QuestNotificationID="+questNotificationId+", MiniQuestNotification="+miniQuestNotification
				+", MiniQuestNotified="+miniQuestNotified+", MiniQuestNotificationID="+miniQuestNotificationId
				+", GuildQuestNotification="+guildQuestNotification+", GuildQuestNotified="+guildQuestNotified
				+", GuildQuestNotificationID="+guildQuestNotificationId+", MoneyNotification="+moneyNotification
				+", MoneyNotified="+moneyNotified+", MoneyNotificationID="+moneyNotificationId
				+", CityNotification="+cityNotification+", CityNotified="+cityNotified
				+", CityNotificationID="+cityNotificationId+", CapitalNotification="+capitalNotification
				+", CapitalNotified="+capitalNotified+", CapitalNotificationID="+capitalNotificationId
				+", TargetCityNotification="+targetCityNotification+", TargetCityNotified="+targetCityNotified
				+", TargetCityNotificationID="+targetCityNotificationId+", TargetCityList="+targetCityList
				+", NearCity="+nearCity+", CityQuestClear="+cityQuestClear+", EverBeenToCity="+everBeenToCity
				+", CityExitNotification="+cityExitNotification+", CityExitNotified="+cityExitNotified
				+", CityExitNotificationID="+cityExitNotificationId+", UTurnNotification="+uTurnNotification
				+", UTurnNotified="+uTurnNotified+", UTurnNotificationID="+uTurnNotificationId
				+", DefectNotification="+defectNotification+", DefectNotified="+defectNotified
				+", DefectNotificationID="+defectNotificationId+", AuraNotification="+auraNotification
				+", AuraNotified="+auraNotified+", AuraNotificationID="+auraNotificationId
				+", TammableNotification="+tammableNotification+", TammableLevel="+tammableLevel
				+", TammableNotified="+tammableNotified+", LastTammablePosition="+lastTammablePosition
				+", TammableNotificationID="+tammableNotificationId+", TrophyList="+Arrays.toString(trophyList)
				+", LastUpdate="+lastUpdate+", LastRefresh="+lastRefresh+", NewTrophies="+Arrays.toString(newTrophies)
				+", LastKnownMilestone="+lastKnownMilestone+", Direction="+direction
				+", MonsterOfTheDay="+Arrays.toString(monsterOfTheDay)+", TrophyOfTheDay="+Arrays.toString(trophyOfTheDay)
				+", TammableMonsters="+Arrays.toString(tammableMonsters)+", TammableLevels="+Arrays.toString(tammableLevels)
				+", TrophyMonsters="+Arrays.toString(trophyMonsters)+", SpecialMonsters="+Arrays.toString(specialMonsters)
				+", cdDuelType="+cdDuelType+", cdDuelStarted="+cdDuelStarted+", lcr="+lastCoolDownRefresh
				+", HasInventory="+hasInventory+", HeroLock="+heroLock+"]";
	}

}
