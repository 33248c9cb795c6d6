package com.draderel.godalert;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.Calendar;
import java.util.Random;

/**
 * GodService contains the service that checks if alarms need to go off, displays the ongoing icon,
 * and performs all the logic of determining if notifications need to fire.
 *
 */
public class GodService extends WakefulIntentService {

    private final int maxRetries = 5;

    /**
     * Checked in the notification delay loop. Setting it ends the wait before the 5000 ms spacing
     * has passed.
     */
    boolean interrupted = false;

    /**
     * Vibrate patterns which can be selected by index with the preference "vibrate pattern".
     */
    private final long vibratePatterns[][] = {
    		// pattern 0: Default
    		{
    			0, 					//wait 0 ms
    			1000,				//vibrate 1 sec
    			100					//pause for 0.1 sec
    		},
    		// Pattern 1: Slow double
    		{
    			0, 					//wait 0 ms
    			1000,				//vibrate for 1 sec
    			200,				//pause for .2 sec
    			1000,				//vibrate for 1 sec
    			200					//pause for .2 sec
    		},
    		// Pattern 2: Slow triple
    		{
    			0, 					//wait 0 ms
    			1000,				//vibrate for 1 sec
    			200,				//pause for .2 sec
    			1000,				//vibrate for 1 sec
    			200,				//pause for .2 sec
    			1000,				//vibrate for 1 sec
    			200					//pause for .2 sec
    		},
    		// Pattern 3: Fast double
    		{
    			0, 					//wait 0 ms
    			300,				//vibrate for 0.3 sec
    			100,				//pause for .1 sec
    		},
    		// Pattern 4: Fast double 2
    		{
    			0, 					//wait 0 ms
    			300,				//vibrate for 0.3 sec
    			100,				//pause for .1 sec
    			300,				//vibrate for 0.3 sec
    			200,				//pause for .2 sec
    		},
    		// Pattern 5: Fast triple
    		{
    			0, 					//wait 0 ms
    			300,				//vibrate for 0.3 sec
    			100,				//pause for .1 sec
    			300,				//vibrate for 0.3 sec
    			100,				//pause for .1 sec
    			300,				//vibrate for 0.3 sec
    			100,				//pause for .1 sec
    		},
    		// Pattern 6: Slow Double / Fast
    		{
    			0, 					//wait 0 ms
    			1000,				//vibrate for 1 sec
    			200,				//pause for .2 sec
    			300,				//vibrate for 0.3 sec
    			200,				//pause for .2 sec
    			1000,				//vibrate for 1 sec
    			200					//pause for .2 sec
    		},
    		// Pattern 7: Fast / Slow double
    		{
    			0, 					//wait 0 ms
    			300,				//vibrate for 0.3 sec
    			200,				//pause for .2 sec
    			1000,				//vibrate for 1 sec
    			200,				//pause for .2 sec
    			300,				//vibrate for 0.3 sec
    			200,				//pause for .2 sec
    		},
    		// Pattern 8: Morse Code SOS
    		{
    			0, 		//wait 0 ms
    			100,	//vibrate for 0.1 sec
    			100,	//pause for .1 sec
    			100,	//vibrate for 0.1 sec
    			100,	//pause for .1 sec
    			100,	//vibrate for 0.1 sec
    			200,	//pause for .2 sec
    			200,	//vibrate for 0.2 sec
    			200,	//pause for .2 sec
    			200,	//vibrate for 0.2 sec
    			200,	//pause for .2 sec
    			200,	//vibrate for 0.2 sec
    			200,	//pause for .2 sec
    			100,	//vibrate for 0.1 sec
    			100,	//pause for .1 sec
    			100,	//vibrate for 0.1 sec
    			100,	//pause for .1 sec
    			100,	//vibrate for 0.1 sec
    			100 	//pause for .1 sec
    		}
    };

    /**
     * # of milliseconds to wait between posting consecutive notifications.
     */
    private final static long delayNotify = 5000L;

    /**
     * Last time we posted a notification. In milliseconds.
     */
    long lastNotifyTime = 0L;

    /**
     * Random number generator to generate notification codes. This is so that codes won't
     * immediately be reused, ensuring that the notification manager creates new notifications
     * rather than replacing older ones.
     */
    private Random random = new Random();

    private Object lock = new Object();

    /**
     * Are we in cracked-app mode?
     */
    private boolean unlicensed = false;

    /**
     * Are we supposed to schedule a worry alarm?
     * If in unlicensed mode, we ONLY will schedule an alarm if this is set.
     */
    private boolean worryPending = false;

    /**
     * Are we waiting for a reset?
     */
    private boolean resetPending = false;

    /**
     * Are we running?
     */
    boolean running = true;

    /**
     * Returns 0 for an empty, null or non-numeric string: "15" gives 15 and "abc" gives 0. Callers
     * treat 0 as a valid result.
     */
    private static int parseIntOrZero(String s){
    	int ret = 0;
    	if(s == "")
    		return ret;
    	try{
    		ret = Integer.parseInt(s);
    	}
    	catch(NumberFormatException e){
    		return 0;
    	}
    	return ret;
    }

    public GodService() {
        // The name given to super names the worker thread.
        super("GodServiceThreadByExampleDev");
    }

    /**
     * Posts a notification for a hero event.
     *
     * @param ticker         Text to be briefly displayed in the status bar after sending
     * @param notifTitle     Title of the text to be displayed when the user views notifications.
     * @param notifDetail    The body of the text to be displayed when the user views notifications.
     * @param customPref     Preference referencing whether to use custom alert sounds or not.
     * @param ringtonePref   What ringtone to play if {@param customPref} is true. This ringtone is a Uri string.
     * @param gottenHero     The hero the notification is about.
     * @param natureIcon     The icon to display in the notification.
     * @return  the notification code if expired notifications are to be removed, otherwise 0
     */
    private int notifyAlert(String ticker,
                           String notifTitle,
                           String notifDetail,
                           int customPref,
                           int ringtonePref,
                           Hero gottenHero,
                           int natureIcon) {
    	// Behaves like notifyAlertQuiet: no panic, and quiet hours are respected.
    	return notifyAlertQuiet(ticker, notifTitle, notifDetail, customPref, ringtonePref, gottenHero, natureIcon);
	}
    
	/**
	 * Preferences are read again on every call, so changes take effect on the next alert without a
	 * restart.
	 */
	private int notifyAlertFull(String ticker,
                           String notifTitle,
                           String notifDetail,
                           int customPref,
                           int ringtonePref,
                           Hero gottenHero,
                           int natureIcon,
                           boolean panic,
                           boolean ignoreQuiet) {
    	SharedPreferences prefs
	       = PreferenceManager.getDefaultSharedPreferences(this);

    	// shared prefs
    	
    	Uri defaultSound = Uri.parse(prefs.getString(getString(R.string.PREF_DEFAULT_SOUND), ""));
        boolean useLight = prefs.getBoolean(getString(R.string.PREF_ALERT_LIGHT), true);
        boolean useVibrate = prefs.getBoolean(getString(R.string.PREF_ALERT_VIBRATION), true);
        boolean launchOfficial = prefs.getBoolean(getString(R.string.PREF_LAUNCH_OFFICIAL), false);
        
        // The pattern index must lie in 0..8 to match vibratePatterns. The array is indexed
        // directly below.
        int vibrateID = parseIntOrZero(prefs.getString(getString(R.string.PREF_VIBRATE_PATTERN), "0"));
        
    	// Figure out which sound this is
    	
    	// Check to see if user wants custom sound
        Uri ringSound;
        // customPref and ringtonePref are resource ids of preference keys, not the values
        // themselves. The custom ringtone is used only when the customPref switch is on.
        if (prefs.getBoolean(getString(customPref), false)) {
        	ringSound = Uri.parse(prefs.getString(getString(ringtonePref), ""));
        }
        // Else use default sound.
        else
        	ringSound = defaultSound;

        // Every setting is resolved here. postNotification only reads preferences for quiet time
        // and expired removal.
        return postNotification(ticker, notifTitle, notifDetail, gottenHero, ringSound, natureIcon, useLight, useVibrate, vibratePatterns[vibrateID], launchOfficial, panic, ignoreQuiet);
	}

	private int postNotification(String ticker,
            					 String notifTitle,
            					 String notifDetail,
            					 Hero gottenHero,
            					 Uri ringSound,
            					 int natureIcon,
            					 boolean useLight,
            					 boolean useVibrate,
            					 long vibratePattern[],
            					 boolean launchOfficial,
            					 boolean panic,
            					 boolean ignoreQuiet){
    	// Quiet time is decided once, before the delay loop. An alert that waits past the start or
    	// end of quiet hours keeps the earlier decision.
    	boolean isQuiet = isSilentTime(ignoreQuiet);
        int notificationCode;
        // Get reference to the notification manager.
        NotificationManager nm = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Set up a notification to be posted
        long time = System.currentTimeMillis();
        Notification notification = new Notification(natureIcon,
                ticker, time);
        
        // PANIC Enabled? repeat the alert until the user responds
        if(panic){
        	// FLAG_INSISTENT repeats the sound until the notification is cancelled or opened.
        	notification.flags |= Notification.FLAG_INSISTENT;
        }

        //make the notification go away when the user clicks it
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Use light + vibrate if user desires
        if(useLight) {
        	// This notification flash light.
        
        	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        	// Light green hex value
        	notification.ledARGB = 0xff80ff80;
        	// The LED is on for 1000 ms and off for 500 ms.
        	notification.ledOnMS = 1000;
        	notification.ledOffMS = 500;
        }
        
        // During quiet hours only the LED still runs. Vibration and sound are both left off.
        if(useVibrate && !isQuiet) {
        	notification.vibrate = vibratePattern;
        }

        // Set up ringtone and send to the notification stream, unless it is quiet time.
        if(!isQuiet){
        	notification.sound = ringSound;
        	// Sound plays on the notification stream, so the user's notification volume applies.
        	notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
        }

        // get application context
        Context context1 = getApplicationContext();

        // Create intent to open the official client or this app when notification clicked.
        Intent notificationIntent = null;
        if(launchOfficial)
        	notificationIntent = this.getPackageManager().getLaunchIntentForPackage(getString(R.string.OfficialClientPath));
        // getLaunchIntentForPackage gives null when the official client is not installed. This
        // app's own activity is then used instead.
        if(!launchOfficial || notificationIntent == null)
        	notificationIntent = new Intent(this, GodAlertActivity.class);
        
        // clear previous instances of the activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra(PhraseCache.makeFullName(context1,
                getString(R.string.FROM_NOTIFICATION_POSTFIX)), true);
        notificationIntent.putExtra(PhraseCache.makeFullName(context1,
                getString(R.string.GOD_NAME_POSTFIX)), gottenHero.getGodName());

        // Each pending intent gets a random request code. With flag 0, a matching existing
        // PendingIntent would be reused along with its old extras, and then every alert would open
        // with the first hero's name.
        notification.setLatestEventInfo(context1, notifTitle,
                notifDetail, PendingIntent.getActivity(
                        this, random.nextInt(), notificationIntent, 0
                ));

        // Delay if necessary
        if(lastNotifyTime + delayNotify > time){
        	// Consecutive posts are kept at least delayNotify (5000 ms) apart. If the last post
        	// was at 10,000 and now is 12,000, this waits until 15,000. lastNotifyTime starts at
        	// 0, so the first post never waits.
        	long target = lastNotifyTime + delayNotify;
        	while(System.currentTimeMillis() < target){
        		// Setting interrupted ends the wait early. The post then goes out without the full
        		// spacing.
        		if (interrupted)
                    break;
        		synchronized (this) {
        			// The wait can end early or throw. The loop re-checks the clock, so only
        			// reaching the target or the interrupted flag ends it.
        			try {
        				wait(Math.max(1, target - System.currentTimeMillis()));
        			}
        			catch (Exception e) {
        				//do nothing
        			}
        		}
        	}
        }

        // Send notification to the manager.
        notificationCode = random.nextInt();
        // A failure to post is only logged. lastNotifyTime is still updated below, so the next
        // alert keeps the spacing anyway.
        try{
        	nm.notify(notificationCode, notification);
        }catch(Exception e){
        	Log.w("GodService", "Notification Exception: " + e.toString());
        }
        lastNotifyTime = System.currentTimeMillis();
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean removeExpired = prefs.getBoolean(getString(R.string.PREF_REMOVE_EXPIRED), false);
        
        // The random code is returned only when expired notifications are to be removed. Otherwise
        // callers store 0 on the hero.
        if(removeExpired)
        	return notificationCode;
        
        return 0;
    }

    private void cancelOngoingNotification() {
		//Get reference to the notification manager.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match the one used when the ongoing notification is posted in doWakefulWork.
        nm.cancel(GodAlertActivity.NOTIFICATION_ALERT_ID);
	}
    
    /**
     * Alerts are checked in this fixed order, and the posts come out in that order, spaced by
     * delayNotify. Each posted code is stored on the hero through its matching setter.
     */
    private void notifyGodEvents(Hero updatedHero, Hero prevHero) {
        // GodPower notification: if enabled, post and store notification code
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (updatedHero.checkGodPowerAlert(prevHero, this)) {
			int code = notifyAlert(updatedHero.getGodName() + ": " + getString(R.string.GodPowerNotify),
                                   updatedHero.getGodName() + ": " + getString(R.string.GodPowerNotify),
                                   getString(R.string.GodPowerNotifyDetail) + " "
                                           + updatedHero.getGodPower() + "%",
                                   R.string.PREF_ALERT_GODPOWER_RING,
                                   R.string.PREF_GODPOWER_SOUND,
                                   updatedHero,
                                   R.drawable.lightning);
			// The stored code is 0 unless expired notifications are to be removed.
			updatedHero.setGodPowerNotificationId(code);
        }

        // Health Notification - if active, post and write notification code to hero
        if (updatedHero.checkHealthAlert(prevHero, this)) {
                int code = notifyAlert(updatedHero.getGodName() + ": " + getString(R.string.HealthNotifyShort),
                                       updatedHero.getGodName() + ": " + getString(R.string.HealthNotifyShort),
                                       getString(R.string.HealthNotifyLong) + " "
                                               + updatedHero.getIntHealth(),
                                       R.string.PREF_ALERT_HEALTH_CUSTOM_RING_CHECK,
                                       R.string.PREF_ALERT_HEALTH_SOUND,
                                       updatedHero,
                                       R.drawable.redcross);
                updatedHero.setHealthNotificationId(code);
        }

        // Expired Notification - if active, post notification and write notification code to hero
        if (updatedHero.checkExpiredAlert(prevHero, this)) {
            int code = notifyAlert(updatedHero.getGodName() + ": " + getString(R.string.ExpireNotifyShort),
                                   updatedHero.getGodName() + ": " + getString(R.string.ExpireNotifyShort),
                                   updatedHero.getGenderedString(R.string.ExpireNotifyLongM,
                                           R.string.ExpireNotifyLongF, this),
                                   R.string.PREF_ALERT_EXPIRE_CUSTOM_RING,
                                   R.string.PREF_ALERT_EXPIRE_RINGER,
                                   updatedHero,
                                   R.drawable.sleep);
            updatedHero.setExpiredNotificationId(code);
        }

        // Duel cooldown entries - read for each duel with notify enabled
        for(int duelID = 0; duelID < PhraseCache.countPhraseSetsById(this, R.string.GP_DUELS); duelID++){
        	// duel Notify flag will be positive if notify is enabled
        	if(PhraseCache.getDuelNumber(this, duelID, R.string.GP_DUELS_CD_NOTIFY) > 0) {
	        	PhraseCache.getPhraseValue(this, R.string.GP_DUELS, duelID, R.string.GP_DUELS_ID);
	        	Hero.parseIntSafe(PhraseCache.getPhraseValue(this, R.string.GP_DUELS, duelID, R.string.GP_DUELS_COOLDOWN));
        	}
        }

        // Death Notification - if active, post and store notification code
        if (updatedHero.checkDeathAlert(prevHero, this)) {
            int code = notifyAlert(updatedHero.getGodName() + ": " +
                                   updatedHero.getGenderedString(R.string.DeathNotifyShortM,
                                           R.string.DeathNotifyShortF, this),
                    updatedHero.getGodName() + ": " +
                                           updatedHero.getGenderedString(R.string.DeathNotifyShortM,
                                                   R.string.DeathNotifyShortF, this),
                                   updatedHero.getGenderedString(R.string.DeathNotifyLongM,
                                           R.string.DeathNotifyLongF, this),
                                   R.string.PREF_ALERT_DEATH_CUSTOM_RING,
                                   R.string.PREF_ALERT_DEATH_RINGER,
                                   updatedHero,
                                   R.drawable.skull3);
            updatedHero.setDeathNotificationId(code);
        }

        // Wounded Notification - if active, post and store notification code
        if (updatedHero.checkWoundedAlert(prevHero, this)) {
            int code = notifyAlert(updatedHero.getGodName() + ": " +
                                   updatedHero.getGenderedString(R.string.WoundedNotifyShort,
                                           R.string.WoundedNotifyShort, this),
                    updatedHero.getGodName() + ": " +
                                           updatedHero.getGenderedString(R.string.WoundedNotifyShort,
                                                   R.string.WoundedNotifyShort, this),
                                   updatedHero.getGenderedString(R.string.WoundedNotifyLong,
                                           R.string.WoundedNotifyLong, this),
                                   R.string.PREF_ALERT_WOUNDED_CUSTOM_RING,
                                   R.string.PREF_ALERT_WOUNDED_SOUND,
                                   updatedHero,
                                   R.drawable.ambulance);
            updatedHero.setWoundedNotificationId(code);
        }

        // Trophy notification. if enabled in preferences and there is a new trophy ...
		if(updatedHero.checkTrophyAlert(this)){
			// send multiple notifications per trophy if necessary

			//get all new trophies
			TrophyInfo newTrophies[] = updatedHero.takeNewTrophies();
			//iterate through and display notification for each
			for( int trophyIndex = 0; trophyIndex < newTrophies.length; trophyIndex++){
				// ensure trophy is valid
				if(newTrophies[trophyIndex] == null)
					continue;
				// post notification
			 	int code = notifyAlert(updatedHero.getGodName() + ": " + getString(R.string.TrophyNotifyTicker) + ": " + newTrophies[trophyIndex].getName(),
			 			updatedHero.getGodName() + ": " + newTrophies[trophyIndex].getExtraDescription(),
			 			updatedHero.getGenderedString(R.string.TrophyNotifyLongM, R.string.TrophyNotifyLongF, this) + " " + newTrophies[trophyIndex].getName(),
			 			R.string.PREF_ALERT_TROPHY_CUSTOM_RING,
			 			R.string.PREF_ALERT_TROPHY_SOUND,
			 			updatedHero,
			 			R.drawable.bag);
			 	// store the notification ID in the trophy info
			 	newTrophies[trophyIndex].setNotificationId(code);
			}
		}

        // Quest notification, if enabled and hero quest is at or above desired percent
        if (updatedHero.checkQuestAlert(prevHero, this)) {
            int code = notifyAlert(updatedHero.getGodName() + ": " + getString(R.string.QuestNotifyShort),
                                   updatedHero.getGodName() + ": " + getString(R.string.QuestNotifyShort),
                                   getString(R.string.QuestNotifyLong) + " "
                                           + updatedHero.getQuestProgress() + "%",
                                   R.string.PREF_ALERT_QUEST_PROGRESS_CHECK,
                                   R.string.PREF_ALERT_QUEST_SOUND,
                                   updatedHero,
                                   R.drawable.quest);
            updatedHero.setQuestNotificationId(code);
        }

        // Miniquest Notification - if active, post and store notification code
        if (updatedHero.checkMiniQuestAlert(prevHero, this)) {
            int code = notifyAlert(updatedHero.getGodName() + ": " +
                                   getString(R.string.MiniQuestNotifyShort),
                                   updatedHero.getGodName() + ": " +
                                           getString(R.string.MiniQuestNotifyShort),
                                   updatedHero.getGenderedString(R.string.MiniQuestNotifyLongM,
                                           R.string.MiniQuestNotifyLongF, this),
                                   R.string.PREF_ALERT_MINIQUEST_CUSTOM_RING,
                                   R.string.PREF_ALERT_MINIQUEST_SOUND,
                                   updatedHero,
                                   R.drawable.miniquest);
            updatedHero.setMiniQuestNotificationId(code);
        }

        if (updatedHero.checkGuildQuestAlert(prevHero, this)) {
            int code = notifyAlert(updatedHero.getGodName() + ": " +
                                           getString(R.string.GuildQuestNotifyShort),
                                   updatedHero.getGodName() + ": " +
                                           getString(R.string.GuildQuestNotifyShort),
                                   updatedHero.getGenderedString(R.string.GuildQuestNotifyLongM,
                                           R.string.GuildQuestNotifyLongF, this),
                                   R.string.PREF_ALERT_GUILDQUEST_CUSTOM_RING,
                                   R.string.PREF_ALERT_GUILDQUEST_SOUND,
                                   updatedHero,
                                   R.drawable.guildquest);
            updatedHero.setGuildQuestNotificationId(code);
        }

        // Clan Defect notification
        if (updatedHero.checkDefectAlert(prevHero, this)) {
            // create notification
            int code = notifyAlert(updatedHero.getGodName() + ": " + getString(R.string.DefectNotifyShort),
                                   updatedHero.getGodName() + ": " + getString(R.string.DefectNotifyShort),
                                   updatedHero.getGenderedString(R.string.DefectNotifyLongM,
                                           R.string.DefectNotifyLongF, this),
                                   R.string.PREF_ALERT_DEFECT_CUSTOM_RING,
                                   R.string.PREF_ALERT_DEFECT_SOUND,
                                   updatedHero,
                                   R.drawable.exit);
            updatedHero.setDefectNotificationId(code);
        }

        // Aura notification
        if(updatedHero.checkAuraAlert(prevHero, this)) {
            int code = notifyAlert(updatedHero.getGodName() + ": " +
                                           getString(R.string.AuraNotifyShort),
                                   updatedHero.getGodName() + ": " +
                                           getString(R.string.AuraNotifyShort),
                                   updatedHero.getGenderedString(R.string.AuraNotifyLongM,
                                           R.string.AuraNotifyLongF, this) + " "
                                           + updatedHero.getAuraText(),
                                   R.string.PREF_ALERT_AURA_CUSTOM_RING,
                                   R.string.PREF_ALERT_AURA_SOUND,
                                   updatedHero,
                                   R.drawable.ic_aura);
            updatedHero.setAuraNotificationId(code);
        }

        // Money notification - if active, post and store notification code
        if (updatedHero.checkMoneyAlert(prevHero, this)) {
            int code = notifyAlert(updatedHero.getGodName() + ": " +
                                           getString(R.string.MoneyNotifyShort),
                                   updatedHero.getGodName() + ": " +
                                           getString(R.string.MoneyNotifyShort),
                                   updatedHero.getGenderedString(R.string.MoneyNotifyLongM,
                                           R.string.MoneyNotifyLongF, this) + " "
                                           + updatedHero.getGoldApprox() + " "
                                           + getString(R.string.MoneyNotifyLongEnd),
                                   R.string.PREF_MONEY_CUSTOM_RING_CHECK,
                                   R.string.PREF_ALERT_MONEY_SOUND,
                                   updatedHero,
                                   R.drawable.gold);
            updatedHero.setMoneyNotificationId(code);
        }

        // City Notification - if active, post and store notification code
        if (updatedHero.checkCityAlert(prevHero, this)) {
            int code = notifyAlertQuiet(updatedHero.getGodName() + ": " +
                                     getString(R.string.CityNotifyShort),
                                   updatedHero.getGodName() + ": " +
                                           getString(R.string.CityNotifyShort),
                                   updatedHero.getGenderedString(R.string.CityNotifyLongM,
                                           R.string.CityNotifyLongF, this) + " "
                                           + updatedHero.getLocaleDetails(),
                                   R.string.PREF_ALERT_CITY_CUSTOM_RING,
                                   R.string.PREF_ALERT_CITY_RINGER,
                                   updatedHero,
                                   R.drawable.city);
            updatedHero.setCityNotificationId(code);
        }

        // Capital Notification - if active, post and store notification code
        if (updatedHero.checkCapitalAlert(prevHero, this)) {
            int code = notifyAlertQuiet(updatedHero.getGodName() + ": " +
                                     getString(R.string.CapitalNotifyShort),
                                   updatedHero.getGodName() + ": " +
                                           getString(R.string.CapitalNotifyShort),
                                   updatedHero.getGenderedString(R.string.CapitalNotifyLongM,
                                           R.string.CapitalNotifyLongF, this) + " "
                                           + updatedHero.getLocaleDetails(),
                                   R.string.PREF_ALERT_CAPITAL_CUSTOM_RING,
                                   R.string.PREF_ALERT_CAPITAL_RINGER,
                                   updatedHero,
                                   R.drawable.capital);
            updatedHero.setCapitalNotificationId(code);
        }

        // U-Turn 'almost in town' Notification - if active, post and store notification code
        if (updatedHero.checkUTurnAlert(prevHero, this)) {
            int code = notifyAlertQuiet(updatedHero.getGodName() + ": " +
                                     getString(R.string.UTurnNotifyShort),
                                   updatedHero.getGodName() + ": " +
                                           getString(R.string.UTurnNotifyShort),
                                   updatedHero.getGenderedString(R.string.UTurnNotifyLongM,
                                           R.string.UTurnNotifyLongF, this),
                                   R.string.PREF_ALERT_UTURN_CUSTOM_RING,
                                   R.string.PREF_ALERT_UTURN_SOUND,
                                   updatedHero,
                                   R.drawable.city_return);
            updatedHero.setUTurnNotificationId(code);
        }
            // Leaving city notification
            if (updatedHero.checkCityExitAlert(prevHero, this)) {
                int code = notifyAlertQuiet(updatedHero.getGodName() + ": " +
                                         getString(R.string.CityExitNotifyShort),
                                       updatedHero.getGodName() + ": " +
                                               getString(R.string.CityExitNotifyShort),
                                       updatedHero.getGenderedString(R.string.CityExitNotifyLongM,
                                               R.string.CityExitNotifyLongF, this),
                                       R.string.PREF_ALERT_CITY_EXIT_CUSTOM_RING,
                                       R.string.PREF_ALERT_CITY_EXIT_SOUND,
                                       updatedHero,
                                       R.drawable.city_exit);
                updatedHero.setCityExitNotificationId(code);
            }

        // Trader Notification - if active, post and store notification code
            if (updatedHero.checkTraderAlert(prevHero, this)) {
                int code = notifyAlertQuiet(updatedHero.getGodName() + ": " +
                                         getString(R.string.TraderNotifyShort),
                                       updatedHero.getGodName() + ": " +
                                               getString(R.string.TraderNotifyShort),
                                       updatedHero.getGenderedString(R.string.TraderNotifyLongM,
                                               R.string.TraderNotifyLongF, this),
                                       R.string.PREF_ALERT_TRADER_CUSTOM_RING,
                                       R.string.PREF_ALERT_TRADER_RINGER,
                                       updatedHero,
                                       R.drawable.shopping_cart);
                updatedHero.setTraderNotificationId(code);
            }

        // Monster of the Day (MiniMOD) Notification - if active, post and store notification code
        String modName = updatedHero.checkMonsterOfTheDay(prevHero, this);
        // checkMonsterOfTheDay signals an alert by returning a name instead of null.
        if (modName != null) {
                int code = notifyAlertQuiet(updatedHero.getGodName() + ": " +
                                         getString(R.string.MODNotifyShort),
                                       updatedHero.getGodName() + ": " +
                                               getString(R.string.MODNotifyShort),
                                       updatedHero.getGenderedString(R.string.MODNotifyLongM,
                                               R.string.MODNotifyLongF, this) + " "
                                               + modName,
                                       R.string.PREF_ALERT_MOD_CUSTOM_RING,
                                       R.string.PREF_ALERT_MOD_SOUND,
                                       updatedHero,
                                       R.drawable.monster);
                updatedHero.setModNotificationId(code);
            }

        // Tammable Monster Notification - if active, post and store notification code
        String tammableName = updatedHero.checkTammableAlert(prevHero, this);
        if (tammableName != null) {
                int code = notifyAlertQuiet(updatedHero.getGodName() + ": " +
                                         getString(R.string.TammableNotifyShort),
                                       updatedHero.getGodName() + ": " +
                                               getString(R.string.TammableNotifyShort),
                                       updatedHero.getGenderedString(R.string.TammableNotifyLongM,
                                               R.string.TammableNotifyLongF, this) + " "
                                               + tammableName,
                                       R.string.PREF_ALERT_TAMMABLE_CUSTOM_RING,
                                       R.string.PREF_ALERT_TAMMABLE_SOUND,
                                       updatedHero,
                                       R.drawable.tammable);
                updatedHero.setTammableNotificationId(code);
            }

        // Daily Trophy Monster Notification - if active, post and store notification code
        String trophyMonsterName
                = updatedHero.checkTrophyMonsterAlert(prevHero, this);
        if (trophyMonsterName != null) {
                int code = notifyAlertQuiet(updatedHero.getGodName() + ": " +
                                         getString(R.string.TrophyMonsterNotifyShort),
                                       updatedHero.getGodName() + ": " +
                                               getString(R.string.TrophyMonsterNotifyShort),
                                       updatedHero.getGenderedString(R.string.TrophyMonsterNotifyLongM,
                                               R.string.TrophyMonsterNotifyLongF, this) + " "
                                               + trophyMonsterName,
                                       R.string.PREF_ALERT_TROPHYMONSTER_CUSTOM_RING,
                                       R.string.PREF_ALERT_TROPHYMONSTER_SOUND,
                                       updatedHero,
                                       R.drawable.monsterbag);
                updatedHero.setTrophyMonsterNotificationId(code);
            }

        // "Special Monster" notification -- if active, post and store notification code
        String specialMonsterName
                = updatedHero.checkSpecialMonsterAlert(prevHero, this);
        if (specialMonsterName != null) {
            int code = notifyAlertQuiet(updatedHero.getGodName() + ": " +
                                         getString(R.string.SpecialMonsterNotifyShort),
                                  updatedHero.getGodName() + ": " +
                                         getString(R.string.SpecialMonsterNotifyShort),
                                  updatedHero.getGenderedString(R.string.SpecialMonsterNotifyLongM,
                                         R.string.SpecialMonsterNotifyLongF, this) + " "
                                                             + specialMonsterName
                                                    + getString(R.string.Monster),
                                         R.string.PREF_ALERT_SPECIALMONSTER_CUSTOM_RING,
                                         R.string.PREF_ALERT_SPECIALMONSTER_SOUND,
                                         updatedHero,
                                         R.drawable.monster_special);
            updatedHero.setSpecialMonsterNotificationId(code);
        }

        // Duels - Start waiting - if active, post and store notification code
        if (updatedHero.checkDuelWaitAlert(this))
        {
            int code = notifyAlert(updatedHero.getGodName() + ": " +
                                           getString(R.string.DuelNotifyShortWaiting) + " "
                                           + updatedHero.getDuelName(this),
                                   updatedHero.getGodName() + ": " +
                                           getString(R.string.DuelNotifyShortWaiting) + " "
                                           + updatedHero.getDuelName(this),
                                   updatedHero.getGenderedString(R.string.DuelNotifyLongWaitingM,
                                           R.string.DuelNotifyLongWaitingF, this),
                                   R.string.PREF_ALERT_DUEL_WAIT_CUSTOM_RING,
                                   R.string.PREF_ALERT_DUEL_WAIT_RINGER,
                                   updatedHero,
                                   R.drawable.duel_wait);
            updatedHero.setDuelWaitNotificationId(code);
        }
        
        // Duels - Start fight - if active, post and store notification code
        
        boolean panic = false;
        boolean ignoreQuiet = false;
        // An empty duel type means no per-type settings exist, so panic and ignoreQuiet stay
        // false.
        String duelType = updatedHero.getDuelType();
        
        // panic and no-quiet settings are stored per duel type
        if(!duelType.equals(""))
        {
        	// Panic and no-quiet keys are a generic prefix with the duel type appended. Each duel
        	// type has its own pair.
        	panic = prefs.getBoolean(getString(R.string.PreferenceDuelGenericKeyPanic) + duelType, false);
        	ignoreQuiet = prefs.getBoolean(getString(R.string.PreferenceDuelGenericKeyNoQuiet) + duelType, false);
        }
        
        if (updatedHero.checkDuelNotify(this))
        {
            
            // Only the duel fight alert passes panic and ignoreQuiet through. All other alerts use
            // false for both.
            int code = notifyAlertFull(updatedHero.getGodName() + ": " +
                                           getString(R.string.DuelNotifyShortFight) + " "
                                           + updatedHero.getDuelName(this),
                                   updatedHero.getGodName() + ": " +
                                           getString(R.string.DuelNotifyShortFight) + " "
                                           + updatedHero.getDuelName(this),
                                   updatedHero.getGenderedString(R.string.DuelNotifyLongFightM,
                                           R.string.DuelNotifyLongFightF, this),
                                   R.string.PREF_ALERT_DUEL_CUSTOM_RING,
                                   R.string.PREF_ALERT_DUEL_RINGER,
                                   updatedHero,
                                   R.drawable.duel, 
                                   panic,
                                   ignoreQuiet);
            updatedHero.setDuelNotificationId(code);
        }

    }

    /**
     * Schedule a new alarm to go off in user's preferred rate
     */
    private void scheduleWorryAlarm(HeroPack heroPack, int refreshRateMinutes) {
    	// Building and scheduling the alarm hold the shared global lock, so the pack is not
    	// serialized while other holders of that lock change it.
    	synchronized(PhraseCache.lock) {
	    	Intent alarmIntent = new Intent(this, GodAlarm.class);
	        // Pass the hero pack on to the next alarm
	        Bundle bundle = new Bundle();
	        // The pack's notifications are serialized before it goes into the extras, and the next run
	        // reads it back from there.
	        heroPack.serializeNotifications();
	        bundle.putSerializable(
	               PhraseCache.getAllHeroesKey(this),
	                heroPack
	        );
	
	        alarmIntent.putExtras(bundle);
	        // The widgets draw the pack of this run
	        sendBroadcast(new Intent("com.draderel.godalertpro.DATA_UPDATED").putExtras(bundle));
	
	        // A fixed request code with FLAG_CANCEL_CURRENT keeps only one pending alarm. Each
	        // call replaces the previous alarm together with the hero pack it carried.
	        PendingIntent pendingAlarm = PendingIntent.getBroadcast(
	                this,
	                R.id.ALARM_ID,
	                alarmIntent,
	                PendingIntent.FLAG_CANCEL_CURRENT);
	
	        Calendar time = Calendar.getInstance();
	        time.setTimeInMillis(System.currentTimeMillis());
	        // The delay is in minutes, converted to seconds. A rate of 5 adds 300 s. A rate of 0,
	        // which is what an unparsable preference gives, fires at once.
	        time.add(Calendar.SECOND, refreshRateMinutes * 60);
	
	        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	        // Add a minute
	        Long expectedRefreshTime = System.currentTimeMillis() + (refreshRateMinutes + 1) * 60 * 1000; 
	        editor.putLong(getString(R.string.PREF_WORRY_TIME), expectedRefreshTime);
	        String directions = "";
	        boolean isFirst = true;
	        for(int x = 0; x < heroPack.size(); x++) {
	        	if(heroPack.getHero(x) != null) {
	        	// Entries have the form name:direction and are joined by "###". Null slots are
	        	// skipped without adding a separator.
	        	directions += ((isFirst ? "" : "###") + heroPack.getHero(x).getGodName() + ":" + heroPack.getHero(x).getDirection());
	        	isFirst = false;
	        	}
	        };
	        editor.putString(getString(R.string.PREF_LAST_DIRECTION_SET), directions);
	        // The commit is synchronous, so the worry time and directions are written before the
	        // alarm can fire.
	        editor.commit();
	
	
	        // Use alarm manager to schedule the alarm based on user's preference
	        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
	
	       	// RTC_WAKEUP wakes the device at the wall-clock time. This is how the refresh chain
	       	// keeps running while the screen is off.
	       	am.set(AlarmManager.RTC_WAKEUP,
	       			time.getTimeInMillis(),
	                pendingAlarm);
    	}
	}
    
    /**
     * Is it time for quiet?
     * @return true if quiet time
     */
    private boolean isSilentTime(boolean skip) {
    	// When skip is true, quiet hours are ignored completely. Duel alerts set it through their
    	// per-type no-quiet setting.
    	if(skip)
    		return false;

    	int startTime = 2300;
        int endTime = 800;
        Calendar oCalendar = Calendar.getInstance();
        int timeNow;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // check if silent is enabled
        boolean silent = false;
        
        // If reading any silent setting throws, the 2300 to 800 defaults are kept and the range
        // check still runs with them.
        try
        {
        	if (!prefs.getBoolean(getString(R.string.PREF_SILENT_ENABLED), false))
	        {
	            return false;
	        }
	        
	        // load start Time
	        int startHour = prefs.getInt(getString(R.string.PREF_SILENT_START_HR), 23);
	        int startMinute = prefs.getInt(getString(R.string.PREF_SILENT_START_MIN), 0);
	        // load end Time
	        int endHour = prefs.getInt(getString(R.string.PREF_SILENT_END_HR), 8);
	        int endMinute = prefs.getInt(getString(R.string.PREF_SILENT_END_MIN), 0);

	        // Times are packed as HHMM integers, so 22:30 becomes 2230. This packing is what lets
	        // the range checks below work with plain integer comparison.
	        startTime = startHour * 100 + startMinute;
	        endTime = endHour * 100 + endMinute;
        }
        catch (Exception e){
        	Log.w("GodService", "Could not retrieve silent settings");
        }
        
        // get the current time
        timeNow = 100 * oCalendar.getTime().getHours() + oCalendar.getTime().getMinutes();
        
        // Midnight is stored as 0 and moved to 2400 for start, end and now alike. For a range of
        // 0000 to 0600, start becomes 2400 and the wrapping branch applies: at 00:00 (now 2400)
        // and at 03:00 (now 300), the hour counts as silent.
        if(startTime == 0)
        	startTime = 2400;
        if(endTime == 0)
        	endTime = 2400;
        if(timeNow == 0)
        	timeNow = 2400;
        
        // example range --silent from 0100 to 0400, now = 0300
        if(endTime > startTime){
        	// A range that does not cross midnight includes both ends. For 0100 to 0400, 01:00 and
        	// 04:00 are silent and 04:01 is not.
        	if(timeNow >= startTime && timeNow <= endTime)
        		silent = true;
        }
        // example range --silent from 2300 to 0400, now = 0300
        else {
        	// A range that crosses midnight is silent if either test holds. When start equals end,
        	// one of the two always holds, so the whole day is silent.
        	if(timeNow >= startTime || timeNow <= endTime)
        		silent = true;
        }
        return silent;
    }
    
    /**
     * This variant never panics and never ignores quiet hours. natureIcon is the icon resource
     * passed through.
     */
    private int notifyAlertQuiet(String ticker, String notifTitle,
            String notifDetail, int customPref,
            int ringtonePref, Hero gottenHero, int natureIcon) {
    	return notifyAlertFull(ticker, notifTitle,
                notifDetail, customPref,
                ringtonePref, gottenHero, natureIcon, false, false);
    }

    private void cancelAllNotifications() {
    	//Get reference to the notification manager.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes the ongoing icon as well as all alerts.
		nm.cancelAll();
	}

	/**
	 * Runs on the worker thread named in the constructor while the wakeful library holds a wake
	 * lock. Each run refreshes the heroes, posts alerts, updates the ongoing icon, and schedules
	 * the next alarm.
	 */
	@Override
	protected final void doWakefulWork(Intent intent) {
        // Various book-keeping operations for various variables.
        Bundle bundle;
        int refreshRateMinutes;
        // Hero pack passed in with the intent.
        HeroPack gotten_heroes = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        // Check if notifications are enabled
        if (!prefs.getBoolean(getString(R.string.PREF_NOTIFICATION_MASTER), false)) {
            // With the master switch off, everything is cancelled and no alarm is scheduled. The
            // refresh chain stops until something starts it again.
            cancelOngoingNotification();
        	cancelAllNotifications();
            return;
        }
        
        // Show notification icon?
        if(!prefs.getBoolean(getString(R.string.PREF_DISPLAY_ICON), false)){
        		// Only the ongoing icon is removed here. Alert notifications already posted stay.
        		cancelOngoingNotification();
        }
        
        bundle = intent.getExtras();
        if (bundle != null) {
            // The pack arrives serialized in the extras that the previous alarm set. deserializeNotifications runs
            // on it before the stored data is loaded.
            gotten_heroes = (HeroPack) bundle.getSerializable(
                    PhraseCache.getAllHeroesKey(this)
            );
            if(gotten_heroes != null)
            	gotten_heroes.deserializeNotifications();
            
            // The pack is removed from the bundle after it is read.
            bundle.remove(PhraseCache.getAllHeroesKey(this));
        }
        // if no hero pack found, then assume there are no heroes to be found.
        // this causes the notifications to be reset also.
        if (gotten_heroes == null || bundle == null) {
        	// With no pack, all notifications are cleared and an empty pack marked as changed
        	// takes its place.
        	cancelOngoingNotification();
            cancelAllNotifications();
        	gotten_heroes = new HeroPack();
        	gotten_heroes.markChanged();
        }
        
        new StringBuilder("License check is not required, unlicensed=").append(unlicensed);
        if(!unlicensed){
            // hero pack version check
	        if (gotten_heroes != null && 201703221843L != 201703221843L) {
	            Log.w("GodService", "Oops hero pack is a different version. Erasing");
	            gotten_heroes = null;
	        }

	        // convert Minutes to milliseconds
	        refreshRateMinutes = parseIntOrZero(
	        		prefs.getString(
	        				getString(R.string.PREF_REFRESH_RATE_SVC), "1"
	        		)
	        );
	        
            // Load stored hero data
            gotten_heroes.loadPack(PhraseCache.getGodName(getBaseContext()));

            // initialize journal
            Hero.pruneJournal(getBaseContext(), gotten_heroes);
	        
            // refresh each hero and post notifications for any changes
	        for(int count = 0; count < gotten_heroes.size(); count++){
	        	// Slots may be null and are skipped. The loop index still covers every slot.
	        	Hero tempHeroToDraw = gotten_heroes.getHero(count);
	        	
	        	// skip empty slots
	        	if (tempHeroToDraw == null) {
	        		continue;
	        	}
	        	
	        	Hero oldHero;
	        	boolean refreshSuccess;
	        	// For a hero that is not virgin, the snapshot is taken before the refresh, so the
	        	// alert checks compare the old state with the new one.
	        	if (!tempHeroToDraw.isVirgin()) {
	        		oldHero = new Hero(tempHeroToDraw);
	        		refreshSuccess = tempHeroToDraw.refresh(this, true);
	        	}
	        	else {
	        		refreshSuccess = tempHeroToDraw.refresh(this, true);
	        		// A virgin hero is snapshotted only after its refresh, so the alert checks
	        		// compare the hero with its own refreshed state rather than with an empty one.
	        		oldHero = new Hero(tempHeroToDraw);
	        	}
	        	
	        	
	        	// only notify if the refresh was successful
	        	if (refreshSuccess) {
                    // Alerts are posted before the tammable cache is reset, so checkTammableAlert
                    // still sees the cache from this run.
                    notifyGodEvents(tempHeroToDraw, oldHero);
                    tempHeroToDraw.resetTammableCache();
	        	}
	        	else{
	        		// A failed refresh posts nothing for that hero. The hero stays in the pack and
	        		// is tried again on the next alarm.
	        		Log.w("GodService", "Refreshed unsuccessfull " + tempHeroToDraw.getGodName() + "Notifications will not proceed");
	        	}
	        }
	        
	        // ongoing (status bar) notification. if enabled in preferences...
            if(prefs.getBoolean(getString(R.string.PREF_DISPLAY_ICON), false)) {
            	// With no usable hero, a placeholder named by UNDEFINED_HERO_ICON fills the icon
            	// text.
            	Hero tempHero = gotten_heroes.selectFirst();
	        	/* select first Returns first hero in list. Use default otherwise
	        	 * Status bar text strings */
	        	String notificationNameText = null;
	        	String notificationValueText = null;
	        	SharedPreferences iconPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	        	if(tempHero == null){
					tempHero = new Hero();
		    		tempHero.setGodName(getString(R.string.UNDEFINED_HERO_ICON));
				}
	        	//Get reference to the notification manager.
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
					Notification notification;
					// A last refresh of 0 or less falls back to the current time for the
					// notification timestamp.
					long time = tempHero.getLastRefresh();
					if(time <= 0L)
						time = System.currentTimeMillis();
					// The icon switches to the mute variant during quiet hours. Quiet-hours
					// overrides are not applied here.
					if (!this.isSilentTime(false)) {
						notification = new Notification(R.drawable.ic_godalert,
					                                    "", // no ticker required
					                                    time);
					}
					else {
						notification = new Notification(R.drawable.ic_godalert_mute,
					                                    "", // no ticker required
					                                    time);
					}
					// keep the notification as an ongoing event
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
	
					Context notifContext = getApplicationContext();
					notificationNameText = getString(R.string.app_name_short) + ": " +
				             tempHero.getGodName() + ";  " + tempHero.getLastUpdate();
					
					String statusPref = iconPrefs.getString(getString(R.string.PREF_ICON_FORMAT), getString(R.string.FORMAT_PERCENT));
					
					// The status format shows the hero's status text. Any other value shows god
					// power, health, quest, inventory and gold. Health and inventory appear as
					// percentages only for the percent format, and as current/max otherwise.
					if(statusPref.equals(getString(R.string.FORMAT_STATUS)))
					{
						notificationValueText = tempHero.getStatus();
					}
					else
					{ //DEFAULT OR PERCENT
						String hp_str = "";
						// This is skipped when max health is 0 or less, which avoids dividing by
						// zero. Float division with truncation gives 45/180 as 25% and 179/180 as
						// 99%.
						if(tempHero.getMaxHealth() > 0)
						{
							if(statusPref.equals(getString(R.string.FORMAT_PERCENT)))
							{
								hp_str = getString(R.string.IconHealth) + ((int) ((float) tempHero.getIntHealth() / tempHero.getMaxHealth() * 100f)) + "%; ";
							}
							else
							{
								hp_str = getString(R.string.IconHealth) + tempHero.getIntHealth() + "/" + tempHero.getMaxHealth() + "; ";
							}
						}
						String inv_str = "";
						// The same guard and truncation apply to inventory. 7/20 shows as 35%.
						if(tempHero.getMaxInventory() > 0)
						{
							if(statusPref.equals(getString(R.string.FORMAT_PERCENT)))
							{
								inv_str = getString(R.string.IconInventory) + ((int) ((float) tempHero.getInventory() / tempHero.getMaxInventory() * 100f)) + "%; ";
							}
							else
							{
								inv_str = getString(R.string.IconInventory) + tempHero.getInventory() + "/" + tempHero.getMaxInventory() + "; ";
							}
						}
						
						notificationValueText = getString(R.string.IconGodPower) + tempHero.getGodPowerText() + "; " +
					        hp_str +
					        getString(R.string.IconQuest) + tempHero.getQuestProgress() + "%; " +
					        inv_str +
					        getString(R.string.IconGold) + Hero.formatAmount(tempHero.getGoldInt());
					}
					
					Intent notificationIntent = new Intent(this, GodAlertActivity.class);
					notificationIntent.putExtra(PhraseCache.makeFullName(notifContext,
	                        getString(R.string.FROM_NOTIFICATION_POSTFIX)), true);
		            notificationIntent.putExtra(PhraseCache.makeFullName(notifContext,
	                        getString(R.string.GOD_NAME_POSTFIX)), tempHero.getGodName());
	
		            // SINGLE_TOP with CLEAR_TOP reuses an existing activity instead of stacking a
		            // new one.
		            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
					// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					// replaces its extras, so a tap opens the currently shown hero.
					notification.setLatestEventInfo(notifContext, notificationNameText,
					        notificationValueText, PendingIntent.getActivity(
	                this, 547896582, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	
	                // Send our notification to the manager.
	                try{
	                	// A fixed id means each run replaces the ongoing notification instead of
	                	// adding a new one. cancelOngoingNotification uses the same id.
	                	nm.notify(GodAlertActivity.NOTIFICATION_ALERT_ID, notification);
	                }catch(Exception e){
	                	Log.w("GodService", "Ongoing Notification Exception: " + e.toString());
	                }
            }
		         
            // The next alarm is scheduled on every licensed run, carrying the pack forward.
            // refreshRateMinutes comes from PREF_REFRESH_RATE_SVC with default "1", and a
            // non-numeric value gives 0.
            scheduleWorryAlarm(gotten_heroes, refreshRateMinutes);
            return;
        }
        else{
        	// cancel notification when in unlicensed mode
			cancelOngoingNotification();
        	// In this branch nothing is shown, and an alarm is scheduled only when worryPending is
        	// set.
        	cancelAllNotifications();
        	
            // if we're in 'worry' mode, mark the hero pack changed and schedule a worry alarm
        	if(worryPending){
        		gotten_heroes.markChanged();
        		// This branch uses "2" as the default rate, while the licensed branch uses "1".
        		refreshRateMinutes = parseIntOrZero(
    	        		prefs.getString(
    	        				getString(R.string.PREF_REFRESH_RATE_SVC), "2"
    	        		)
    	        );
        		scheduleWorryAlarm(gotten_heroes, refreshRateMinutes);
        	}
    	}
    }
}
