/*
 * Renders hero data into home-screen widgets and checks on the background service. A DATA_UPDATED
 * broadcast hands over a HeroPack, which is kept in heroData. onUpdate builds one RemoteViews from
 * layoutId, applies the background shapes, runs each bind method within its count field and pushes
 * the result to every widget id. Hero slots and names send WIDGET_CLICK broadcasts back, and these
 * open GodAlertActivity unless the static lastClickTime marks the click as too close to the
 * previous one. Update broadcasts, once uptime and the static launchCount are high enough, compare
 * the stored worry time with now. When the service is overdue, they push that time forward and
 * schedule a GodAlarm broadcast.
 */
package com.draderel.godalert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Random;

/**
 * Implementation of App Widget functionality.
 */
public class GodWidgetProvider extends AppWidgetProvider {
	
	/**
	 * These are static, so they are shared by every instance and subclass for as long as the
	 * process lives.
	 */
	private static long lastClickTime = 0L;
	/**
	 * Counts every broadcast received in this process and is never reset. Once it passes 20, that
	 * half of the service-check condition stays met for the rest of the process.
	 */
	private static int launchCount = 0;
	private static int boundCount=0;
	/**Suffix appended to the log tag*/
	protected String logTag = "";
	
	/**
	 * Each count sets how many slots of that kind get bound. Zero makes the matching bind method
	 * touch no views, and each method stops at its own fixed cap of 4 or 2 slots.
	 */
	protected int heroLayoutCount = 0;
	protected int heroNameCount = 0;
	protected int healthCount = 0;
	protected int diaryCount = 0;
	protected int godPowerCount = 0;
	protected int inventoryCount = 0;
	protected int questCount = 0;
	protected int questAssignCount = 0;
	protected int goldCount = 0;
	protected int localeCount = 0;
	protected int statusCount = 0;
	protected int levelCount = 0;
	protected int journalCount = 0;
	/**
	 * This is the maximum number of journal entries joined into one text, counted from the newest.
	 */
	protected int journalLineLimit = 25;
	/**
	 * When true, the bar binders also write their detail text views. When false, those text views
	 * are not written at all.
	 */
	protected boolean showDetails = false;
	/**
	 * Read only by bindDiaryEntries, and only when the journal-widget preference is also on.
	 */
	protected boolean journalMode = false;
	
	/**
	 * These hold the view ids that receive background shapes. A null array is skipped.
	 */
	protected int[] containerIds=null;
	protected int[] headIds=null;
	protected int[] itemIds=null;
	
	/**
	 * This is the pack that onUpdate draws. It stays null until a DATA_UPDATED broadcast supplies
	 * one, and it is replaced by an empty pack on every update while notifications are off. Every
	 * binder checks it for null and checks the slot index against size() before reading a hero.
	 */
	protected HeroPack heroData = null;
	
	/**
	 * Layout resource used to build the RemoteViews in onUpdate; every id the binders touch is set
	 * on views built from it.
	 */
	int layoutId=0;
	/**
	 * Cleared when data arrives, and the overdue check in onReceive runs only while it is set.
	 */
	boolean needsRefresh = true;
	
	/**Joins the newest journal entries, newest first, one per line*/
	private String buildJournalText(Context context, Hero theHero) {
		// Entries are walked from the end of the array, assumed newest. For example, 30 entries
		// with a limit of 25 emit indices 29 down to 5, joined by newlines. No entries gives "".
		String retval = "";
		// The newest entries sit at the end of this array, so the loop below walks it backwards.
		String [] journals = theHero.getJournalEntries(context);
		int numJournals = journals.length;
		// start is the lowest index kept. A negative value means there are fewer entries than the
		// limit, so it is clamped to 0 and every entry is kept.
		int start = numJournals - journalLineLimit;
		if (start < 0) start = 0;
		String temp = "";

		// The loop runs from the last index down to start, inclusive. With 3 entries and a limit
		// of 25, start is 0 and indices 2, 1 and 0 are emitted in that order.
		for (int counter = numJournals-1 ; counter >= start; counter--) {
			temp = journals[counter];
			// A newline is added only once retval already holds text, so the joined result has no
			// leading or trailing newline.
			retval += (retval.equals("")?"":"\n") + temp;
		}
		
		return retval;
	}
	
	
	/**Applies appropriate transparency background to client.*/
	private void applyTransparency(Context context, RemoteViews views) {
		int trans = 0;
		int heads = R.drawable.headshape;
		int items = R.drawable.itemshape;
		int containers = R.drawable.containershape;
		// This is the default when the preference is unset, and it selects the opaque shapes.
		final String TRANS_0 = "0";
		
		//Get the current settings
		String transparency = PreferenceManager.getDefaultSharedPreferences(context)
			.getString(context.getString(R.string.PREF_WIDGET_TRANSPARENT),TRANS_0);

		//Determine transparency amount
		trans = Hero.parseIntSafe(transparency);

		//Choose appropriate transparency shapes
		if (trans==0) {
			// The drawable suffix is the opacity that remains: 25 picks the 75 shapes and 100
			// picks the 0 shapes. Any value other than 0, 25, 50, 75 or 100 keeps the opaque
			// defaults.
			containers = R.drawable.containershape;
			items = R.drawable.itemshape;
			heads = R.drawable.headshape;
		} else if (trans==25) {
			containers = R.drawable.containershape75;
			items = R.drawable.itemshape75;
			heads = R.drawable.headshape75;
		} else if (trans==50) {
			containers = R.drawable.containershape50;
			items = R.drawable.itemshape50;
			heads = R.drawable.headshape50;
		} else if (trans==75) {
			containers = R.drawable.containershape25;
			items = R.drawable.itemshape25;
			heads = R.drawable.headshape25;
		} else if (trans==100) {
			containers = R.drawable.containershape0;
			items = R.drawable.itemshape0;
			heads = R.drawable.headshape0;
		}
		
		// Each id kind gets its own shape family: containers, items and heads.
		// setBackgroundResource is recorded by name and applied to each listed view when the
		// widget is drawn.
		if (containerIds != null) for (int id:containerIds) views.setInt(id, "setBackgroundResource", containers);
		if (itemIds != null) for (int id:itemIds) views.setInt(id, "setBackgroundResource", items);
		if (headIds != null) for (int id:headIds) views.setInt(id, "setBackgroundResource", heads);
	}

	/**Builds on click filter; assigns filtered id to view & godName to text*/
	private static void bindClickIntent(Context context, RemoteViews widget, int id, String name) {
		//Target intent to widget handler
		Intent intent = new Intent("com.draderel.godalertpro.WIDGET_CLICK");
		
		//Make it a simple intent
		intent.setFlags(0);
		
		//Indicate that the data originates from the notification
		intent.putExtra(PhraseCache.makeFullName(context, context.getString(R.string.FROM_NOTIFICATION_POSTFIX)),true);
	    
		//Give the id of the god that was clicked on
		intent.putExtra(PhraseCache.makeFullName(context, context.getString(R.string.GOD_NAME_POSTFIX)),name);
		
		//Create the intent
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), intent, 0);

		//Bind our intent to the given view id
	    widget.setOnClickPendingIntent(id, pendingIntent);
	}
	
	/**Binds a variety of values to Hero slots... */
	private void bindHeroSlots(Context context, RemoteViews widget, int[] ids) {
		// At most four slots are handled, and ids must cover min(heroLayoutCount, 4) entries.
		// Slots past heroLayoutCount are left untouched.
		boolean hasHeroes = false;
		
		for (int cnt=0; cnt<4; cnt++) {
			
			if (cnt < heroLayoutCount) {
				
				// Slots beyond the pack size are hidden. With a two-hero pack and heroLayoutCount
				// 4, slots 1 and 2 are shown and slots 3 and 4 are hidden.
				if ((heroData != null) && (cnt < heroData.size())) {
					// Each shown slot gets its own click intent, so tapping the second slot sends
					// the second hero's god name.
					widget.setViewVisibility(ids[cnt],View.VISIBLE);
					// Each visible slot opens the activity for its own god name.
					bindClickIntent(context, widget, ids[cnt], heroData.getHero(cnt).getGodName());
					hasHeroes = true;
				} else {
					widget.setViewVisibility(ids[cnt],View.GONE);
				}
			}
			
		}
		
		//Show default text if no heroes are to be shown.
		if (hasHeroes) {
			// The default text shows whenever no slot got a hero, including when heroLayoutCount
			// is 0 or the pack is empty.
			widget.setViewVisibility(R.id.WidgetDefaultText,View.GONE);
		} else {
			widget.setViewVisibility(R.id.WidgetDefaultText,View.VISIBLE);
		}
		
	}
	
	/**
	 * Fills at most two gold text views with each hero's approximate gold. A slot gets empty text
	 * when heroData is null or the slot is at or past the pack size, and slots at or past
	 * goldCount are not touched.
	 */
	private void bindGoldText(RemoteViews widget, int[] ids) {
		for (int cnt=0; cnt<2; cnt++) {
			if (cnt < goldCount) {
				if ((heroData != null) && (cnt < heroData.size())) {
					widget.setTextViewText(ids[cnt], heroData.getHero(cnt).getGoldApprox());
				} else {
					widget.setTextViewText(ids[cnt], "");
				}
			}
		}
	}
	
	/**
	 * ids needs min(healthCount, 4) rows, each holding seven ids in the order used below.
	 */
	private void bindHealthBars(RemoteViews widget, int[][] ids) {
		// Ratio bands: below 0.3 is red, below 0.7 is yellow, otherwise green. For example, 25/100
		// is red, 50/100 is yellow, and 70/100 is green because 0.7 is not below 0.7.
		final double WORRY_THRESHOLD = .3;
		final double WARN_THRESHOLD = .7;
		
		for (int cnt=0; cnt<4; cnt++) {
			
			if (cnt < healthCount) {
				
				if ((heroData != null) && (cnt < heroData.size())) {
					
					// Each row holds bars at 0 to 2, the views toggled per band at 3 to 5, and
					// text at 6. A zero maximum is caught here, before the division below, and
					// only the third toggled view is shown.
					if (heroData.getHero(cnt).isVirgin() || (heroData.getHero(cnt).getMaxHealth() == 0)) {

						widget.setViewVisibility(ids[cnt][3], View.GONE);
						widget.setViewVisibility(ids[cnt][4], View.GONE);
						// This branch writes no bar value and no detail text, and it only changes
						// which band view is visible.
						widget.setViewVisibility(ids[cnt][5], View.VISIBLE);
						
					} else {
						
						// Both values are widened to double so the ratio is not cut to 0 by
						// integer division. 45/120 gives 0.375, which falls in the yellow band.
						double health = (double)heroData.getHero(cnt).getIntHealth();
						double maxHealth = (double)heroData.getHero(cnt).getMaxHealth();
						double curRatio = health / maxHealth;

						if (curRatio < WORRY_THRESHOLD) {
							//Low health
							
							widget.setProgressBar(ids[cnt][0], heroData.getHero(cnt).getMaxHealth(), heroData.getHero(cnt).getIntHealth(),false);
							// Only the chosen band's bar receives values, and the other two band
							// views are hidden, so just one bar is visible per row.
							widget.setViewVisibility(ids[cnt][3], View.VISIBLE);
							widget.setViewVisibility(ids[cnt][4], View.GONE);
							widget.setViewVisibility(ids[cnt][5], View.GONE);
							
						} else if (curRatio < WARN_THRESHOLD) {
							//Medium health
							
							widget.setProgressBar(ids[cnt][1], heroData.getHero(cnt).getMaxHealth(), heroData.getHero(cnt).getIntHealth(),false);
							widget.setViewVisibility(ids[cnt][3], View.GONE);
							widget.setViewVisibility(ids[cnt][4], View.VISIBLE);
							widget.setViewVisibility(ids[cnt][5], View.GONE);
							
						} else {
							//High health
							widget.setProgressBar(ids[cnt][2], heroData.getHero(cnt).getMaxHealth(), heroData.getHero(cnt).getIntHealth(),false);
							widget.setViewVisibility(ids[cnt][3], View.GONE);
							widget.setViewVisibility(ids[cnt][4], View.GONE);
							widget.setViewVisibility(ids[cnt][5], View.VISIBLE);
						}

						// The detail text reads health/max, for example "45/120".
						if (showDetails) widget.setTextViewText(ids[cnt][6], String.valueOf(heroData.getHero(cnt).getIntHealth()) +
							"/" + String.valueOf(heroData.getHero(cnt).getMaxHealth()));					
						
					}
					
				} else {
					// An empty slot hides the toggled views 3 to 5, and with them the bars, which
					// the bands show again by toggling those views.
					widget.setViewVisibility(ids[cnt][3], View.GONE);
					widget.setViewVisibility(ids[cnt][4], View.GONE);
					widget.setViewVisibility(ids[cnt][5], View.GONE);
				}
			}
			
		}
	} 
	
	/**Binds a variety of hero names*/
	private void bindHeroNames(Context context, RemoteViews widget, int[] ids) {
		// Name views double as click targets. Each named slot carries its own WIDGET_CLICK intent
		// with that hero's god name, just like the hero layout slots.
		for (int cnt=0; cnt<4; cnt++) {
			if (cnt < heroNameCount) {
				if ((heroData != null) && (cnt < heroData.size())) {
					widget.setTextViewText(ids[cnt], heroData.getHero(cnt).getGodName());
					bindClickIntent(context, widget, ids[cnt], heroData.getHero(cnt).getGodName());
				} else {
					widget.setTextViewText(ids[cnt], "");
				}
			}
		}
	}

	/**Binds a variety of questAssignments*/
	private void bindQuestAssignments(RemoteViews widget, int[] ids) {
		// Covers at most two slots and shows each hero's quest text; a slot without a hero gets
		// empty text.
		for (int cnt=0; cnt<2; cnt++) {
			if (cnt < questAssignCount) {
				if ((heroData != null) && (cnt < heroData.size())) {
					widget.setTextViewText(ids[cnt], heroData.getHero(cnt).getQuest());
				} else {
					widget.setTextViewText(ids[cnt], "");
				}
			}
		}
	}

	/**
	 * Each row is a bar id followed by a detail text id. The bar's maximum and value come straight
	 * from the hero, so two heroes with different maximums fill their bars on their own scales.
	 */
	private void bindGodPowerBars(RemoteViews widget, int[][] ids) {
		for (int cnt=0; cnt<4; cnt++) {
			if (cnt < godPowerCount) {
				if ((heroData != null) && (cnt < heroData.size())) {
					widget.setProgressBar(ids[cnt][0], heroData.getHero(cnt).getMaxGodPower(), heroData.getHero(cnt).getGodPower(),false);
					if (showDetails) widget.setTextViewText(ids[cnt][1], heroData.getHero(cnt).getGodPowerText());					
				} else {
					// Empty slots show an empty bar rather than being hidden.
					widget.setProgressBar(ids[cnt][0], 100, 0, false);
				}
			}
		}
	}

	/**Binds a variety of inventory bars*/
	private void bindInventoryBars(RemoteViews widget, int[][] ids) {
		for (int cnt=0; cnt<4; cnt++) {
			if (cnt < inventoryCount) {
				if ((heroData != null) && (cnt < heroData.size())) {
					// The inventory maximum comes from the hero, so the bar is full when the
					// inventory reaches that hero's own capacity.
					widget.setProgressBar(ids[cnt][0], heroData.getHero(cnt).getMaxInventory(), heroData.getHero(cnt).getInventory(),false);
					if (showDetails) widget.setTextViewText(ids[cnt][1], heroData.getHero(cnt).getInventoryText());					
				} else {
					// Empty inventory slots use a maximum of 50, unlike the other bars.
					widget.setProgressBar(ids[cnt][0], 50, 0, false);
				}
			}
		}
	}

	private void bindStatusText(RemoteViews widget, int[] ids) {
		final int MAX_SIZE = 30;
		// Up to four status views are filled, and a slot without a hero is cleared to empty text.
		for (int cnt=0; cnt<4; cnt++) {
			if (cnt < statusCount) {
				if ((heroData != null) && (cnt < heroData.size())) {
					String temp = heroData.getHero(cnt).getStatus();
					if (temp.length() > MAX_SIZE) {
						// Statuses longer than 30 characters keep 27 characters plus "...", so the
						// shown text is exactly 30 characters.
						temp = temp.substring(0, MAX_SIZE-3) + "...";
					}
					widget.setTextViewText(ids[cnt], temp);
				} else {
					widget.setTextViewText(ids[cnt], "");
				}
			}
		}
	}

	/**Binds a variety of quest bars*/
	private void bindQuestBars(RemoteViews widget, int[][] ids) {
		for (int cnt=0; cnt<4; cnt++) {
			if (cnt < questCount) {
				if ((heroData != null) && (cnt < heroData.size())) {
					// Quest progress is drawn against a fixed maximum of 100, so the value is
					// treated as a percentage.
					widget.setProgressBar(ids[cnt][0], 100, heroData.getHero(cnt).getQuestProgress(),false);
					if (showDetails) widget.setTextViewText(ids[cnt][1], heroData.getHero(cnt).getQuestProgressText());					
				} else {
					widget.setProgressBar(ids[cnt][0], 100, 0, false);
				}
			}
		}
	}

	/**Binds a pair of locale tags*/
	private void bindLocaleTags(RemoteViews widget, int[][] ids) {
		// Each of the two rows pairs a tag view with a details view, and both are cleared together
		// for a slot without a hero.
		for (int cnt=0; cnt<2; cnt++) {
			if (cnt < localeCount) {
				if ((heroData != null) && (cnt < heroData.size())) {
					widget.setTextViewText(ids[cnt][0], heroData.getHero(cnt).getLocaleTag());
					widget.setTextViewText(ids[cnt][1], heroData.getHero(cnt).getLocaleDetails());
				} else {
					widget.setTextViewText(ids[cnt][0], "");
					widget.setTextViewText(ids[cnt][1], "");
				}
			}
		}
	}

	/**Binds a pair of level bars*/
	private void bindLevelBars(RemoteViews widget, int[][] ids) {
		// Covers at most two rows, each a bar and a detail text view. Rows without a hero show an
		// empty bar out of 100.
		for (int cnt=0; cnt<2; cnt++) {
			if (cnt < levelCount) {
				if ((heroData != null) && (cnt < heroData.size())) {
					// Level progress is a percentage out of 100. The detail text reads level and
					// percent, for example "12 (40%)".
					widget.setProgressBar(ids[cnt][0], 100, heroData.getHero(cnt).getLevelProgress(),false);
					if (showDetails) widget.setTextViewText(ids[cnt][1], 
						String.valueOf(heroData.getHero(cnt).getLevel()) +
						" (" + String.valueOf(heroData.getHero(cnt).getLevelProgress()) + "%)"
					);					
				} else {
					widget.setProgressBar(ids[cnt][0], 100, 0, false);
				}
			}
		}
	}

	/**Binds a variety of diary entries to text fields on widget.*/
	private void bindDiaryEntries(Context context, RemoteViews widget, int[] ids) {
		// Covers at most two diary views and is limited further by diaryCount.
		for (int cnt=0; cnt<2; cnt++) {

			if (cnt < diaryCount) {

				// The journal-widget preference is read again for every filled slot, so a change
				// to it shows on the next update.
				if ((heroData != null) && (cnt < heroData.size())) {

					//Is journal service engaged?
					if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_JOURNAL_WIDGET), false)) {

						// The joined journal is shown only when both the preference and
						// journalMode are on. Otherwise only the last record is shown.
						if (journalMode) {

							//Slap the entries together
							widget.setTextViewText(ids[cnt], buildJournalText(context, heroData.getHero(cnt)));
							
						} else {
							
							//Basic display approach
							widget.setTextViewText(ids[cnt], heroData.getHero(cnt).getLastRecord());
							
						}
						
					} else {
						
						//Basic display approach
						widget.setTextViewText(ids[cnt], heroData.getHero(cnt).getLastRecord());
						
					}
					
					boundCount++;
					
				} else {
					widget.setTextViewText(ids[cnt], "");
				}
				
			}
			
		}
	}

	/**Binds a variety of journal entries to text fields on widget according to the grid.*/
	private void bindJournalEntries(Context context, RemoteViews widget, int[] ids) {
		// Unlike bindDiaryEntries, this always shows the joined journal, whatever journalMode or
		// the journal-widget preference say. It covers up to four views.
		for (int cnt=0; cnt<4; cnt++) {
			if (cnt < journalCount) {
				if ((heroData != null) && (cnt < heroData.size())) {
					//Set the text according to the users appetite
					widget.setTextViewText(ids[cnt], buildJournalText(context, heroData.getHero(cnt))); 
					
					boundCount++;
				} else {
					widget.setTextViewText(ids[cnt], "");
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast of any action counts toward the launch threshold.
		launchCount++;
		// 20 minutes is 1,200,000 ms.
		final int SERVICE_UPTIME_THRESHHOLD = 1000 * 60 * 20;
		// This broadcast count must be exceeded, together with the uptime threshold, before the
		// overdue check runs, so the 21st broadcast is the first that can qualify.
		final int LAUNCH_THRESHHOLD = 20;
		// elapsedRealtime measures time since device boot, not since this receiver started.
		long timeSinceBoot = SystemClock.elapsedRealtime();
		
        // The custom actions are matched first, so they never reach AppWidgetProvider's dispatch.
        // Only the final else calls super.
        if (action.equals("com.draderel.godalertpro.DATA_UPDATED")) {
        	//Refresh flag
        	needsRefresh = false;
        	Bundle b = intent.getExtras();
        	if (b != null) {
        		// A bundle without heroes still clears the current pack, leaving the widget with
        		// an empty one.
        		HeroPack theHeroes = (HeroPack)b.getSerializable(PhraseCache.getAllHeroesKey(context));

        		//If there's anything to destroy, do it
        		if (heroData != null) heroData.deserializeNotifications();
        		
        		//Cache it when good to store
        		if (theHeroes != null) heroData = theHeroes;
        	}
        	
        } else
        if (action.equals("com.draderel.godalertpro.WIDGET_CLICK")) {
        	// Clicks closer than 10 seconds to the previous click are ignored.
        	long currentClick = System.currentTimeMillis();
        	int RAPID_CLICK_THRESHHOLD = 1000 * 10;
        	
        	//Ignore clicks that follow the previous one too closely
        	if (lastClickTime + RAPID_CLICK_THRESHHOLD  > currentClick) {
        		//This is supposed to prevent rapid clicks
        	} else {
        		// NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP and
        		// SINGLE_TOP reuse an existing instance.
        		int	flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK;
        		intent.setFlags(flags);
        		// The clicked intent itself is forwarded, so its god-name and from-notification
        		// extras reach the activity.
        		intent.setClass(context, GodAlertActivity.class);
        		context.startActivity(intent);
        	}
        	// The time is updated even for ignored clicks. Clicks at 0 s, 5 s and 12 s open the
        	// activity only once, because 12 s is just 7 s after 5 s.
        	lastClickTime = currentClick;
        	 
        } else
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            //Only check the service after ~ 20 min uptime and enough launches
        	if ((timeSinceBoot > SERVICE_UPTIME_THRESHHOLD) && (launchCount > LAUNCH_THRESHHOLD)) {
            	
	    		// The service check needs both more than 20 minutes since boot and more than 20
	    		// broadcasts.
	    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    		// A missing master preference reads as false, so the service check is skipped
	    		// until notifications are turned on.
	    		boolean disableService = (!prefs.getBoolean(context.getString(R.string.PREF_NOTIFICATION_MASTER), false)); 
	    		
				//we don't trigger if the needs_refresh flag is down
				if ((!disableService) && (needsRefresh)) {
					// The refresh rate is stored as a string and counts minutes, as the worry-time
					// arithmetic below shows. It defaults to 1.
					int refreshRate = Hero.parseIntSafe(
				    	prefs.getString(context.getString(R.string.PREF_REFRESH_RATE_SVC),"1")
				    );

					// Holding PhraseCache.lock makes the read of the worry time and its rewrite
					// below one step for any other code that synchronizes on the same lock.
					synchronized (PhraseCache.lock) {
						
						long lastUpdateTime = 0L;
						try {
							// A failed read leaves 0, which the test below treats as overdue.
							lastUpdateTime = prefs.getLong(context.getString(R.string.PREF_WORRY_TIME),0L);
						} catch (Exception e) {
							// The logTag suffix separates instances with different suffixes in the
							// log. A failed read is only logged, and the check goes on with 0.
							Log.w("GodWidgetActivity" + logTag, "WorryTime Read: " + e.toString());
						}
						
						// The service is overdue when now is more than 10 minutes (600000 ms) past
						// the worry time. The second test rejects stored times below -600000.
						long currentTime = System.currentTimeMillis();
						
						//Also sanity check that the worry time plus leeway is greater than zero
			        	if ((currentTime > ((1000 * 60 * 10)+lastUpdateTime)) && ((lastUpdateTime + (1000 * 60 * 10)) > 0)) {
							//The service is overdue; schedule the alarm that restarts it
							Intent queryIntent = new Intent(context, GodAlarm.class);
			
							//Start building the data chunk to pass to GodService
							HeroPack theHeroes;
							// A fresh pack is loaded for the stored god name instead of reusing
							// heroData, so the alarm carries heroes even when this instance holds
							// none.
							theHeroes = new HeroPack();
		
							theHeroes.loadPack(PhraseCache.getGodName(context));
							Bundle heroBundle = new Bundle();
			
							//Insert the heroes into the service intent
							theHeroes.serializeNotifications();
							heroBundle.putSerializable(PhraseCache.getAllHeroesKey(context),theHeroes);
							// These extras travel with the broadcast to GodAlarm when the alarm
							// fires.
							queryIntent.putExtras(heroBundle);
							
							// The worry time moves forward before the alarm is set, so later
							// update broadcasts see the service as not overdue. With a refresh
							// rate of 1, the next scheduling can happen only after 2 + 10 = 12
							// minutes.
							SharedPreferences.Editor prefEdit = prefs.edit();
							// For example, a refresh rate of 1 puts the next worry time 2 * 60 *
							// 1000 = 120000 ms after now.
							prefEdit.putLong(context.getString(R.string.PREF_WORRY_TIME), currentTime + (refreshRate + 1) * 60 * 1000);
							// commit writes synchronously, so the new worry time is stored before
							// the lock is released.
							prefEdit.commit();

							//Initialize and schedule the starter alarm to start nice and early
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(System.currentTimeMillis());
							// The trigger time is wall-clock milliseconds ten seconds from now,
							// which matches the RTC_WAKEUP type used when the alarm is set.
							calendar.add(Calendar.SECOND, 10);
							
							//Set the starter alarm
							AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			
							// This uses the same request code and flag as GodBroadcastReceiver, so
							// it replaces any pending start alarm.
							PendingIntent theQueryIntent=
							PendingIntent.getBroadcast(context, R.id.ALARM_ID, queryIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
							
							// RTC_WAKEUP fires even if the device is asleep, 10 seconds from now.
							alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), theQueryIntent);
			        	}
					}
					
				}
				
        	}

        } else {
        	// Other actions go to AppWidgetProvider, which dispatches standard widget broadcasts
        	// such as updates to onUpdate.
        	super.onReceive(context, intent);
    	}
    }

	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		// The base call runs first. Everything after it rebuilds the widget's views from heroData.
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		boolean enabled = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.PREF_NOTIFICATION_MASTER), false);

		// An empty id list draws nothing.
		if (appWidgetIds.length > 0) {
			if (!enabled) {
				// While notifications are off, every update draws an empty pack: blank slots and
				// the default text.
				heroData = new HeroPack(); // Give me nothing _every_ update until I turn on!
			} else if (heroData == null) {
				// When enabled but no data has arrived yet, nothing is drawn and the widget keeps
				// its previous views.
				return;
			}
			// One RemoteViews collects every setter call below and is sent to the widgets in a
			// single update at the end.
			final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
			
			// Backgrounds are set before the content binds, and only MainLayout is overridden
			// later.
			applyTransparency(context, views);
			
			// Hero slots and names both attach click intents, the slot to its layout view and the
			// name to its text view.
			bindHeroSlots(context, views, new int[] {
				R.id.WidgetHeroLayout1,
				R.id.WidgetHeroLayout2,
				R.id.WidgetHeroLayout3,
				R.id.WidgetHeroLayout4
			});
			
			bindHeroNames(context, views, new int[] {
				R.id.WidgetHeroName1,
				R.id.WidgetHeroName2,
				R.id.WidgetHeroName3,
				R.id.WidgetHeroName4
			});
		
			// Each health row lists the three bars, then the three band views in the same red,
			// yellow and green order, then the detail text.
			bindHealthBars(views, new int[][] {
				{
				 R.id.WidgetHealthProgressRed1,
				 R.id.WidgetHealthProgressYellow1,
				 R.id.WidgetHealthProgressGreen1,
				 R.id.WidgetHealthProgressRed1w,
				 R.id.WidgetHealthProgressYellow1w,
				 R.id.WidgetHealthProgressGreen1w,
				 R.id.WidgetHealthText1
				},
				{
				 R.id.WidgetHealthProgressRed2,
				 R.id.WidgetHealthProgressYellow2,
				 R.id.WidgetHealthProgressGreen2,
				 R.id.WidgetHealthProgressRed2w,
				 R.id.WidgetHealthProgressYellow2w,
				 R.id.WidgetHealthProgressGreen2w,
				 R.id.WidgetHealthText2
				},
				{
				 R.id.WidgetHealthProgressRed3,
				 R.id.WidgetHealthProgressYellow3,
				 R.id.WidgetHealthProgressGreen3,
				 R.id.WidgetHealthProgressRed3w,
				 R.id.WidgetHealthProgressYellow3w,
				 R.id.WidgetHealthProgressGreen3w,
				 R.id.WidgetHealthText3
				},
				{
				 R.id.WidgetHealthProgressRed4,
				 R.id.WidgetHealthProgressYellow4,
				 R.id.WidgetHealthProgressGreen4,
				 R.id.WidgetHealthProgressRed4w,
				 R.id.WidgetHealthProgressYellow4w,
				 R.id.WidgetHealthProgressGreen4w,
				 R.id.WidgetHealthText4
				}
			});
			
			// Diary and journal binders take plain id arrays, because each slot is a single text
			// view.
			bindDiaryEntries(context, views, new int[] {
					R.id.WidgetDiary1,
					R.id.WidgetDiary2
			});

			bindJournalEntries(context, views, new int[] {
				R.id.WidgetJournal1,
				R.id.WidgetJournal2,
				R.id.WidgetJournal3,
				R.id.WidgetJournal4
			});
		
			// Bar binders take pairs of a bar id and a text id. The text id is written only when
			// showDetails is set.
			bindGodPowerBars(views, new int[][] {
				{
				 R.id.WidgetGodPowerProgress1,
				 R.id.WidgetGodPowerText1
				},
				{
			     R.id.WidgetGodPowerProgress2,
			     R.id.WidgetGodPowerText2
				},
				{
				 R.id.WidgetGodPowerProgress3,
				 R.id.WidgetGodPowerText3
				},
				{
			     R.id.WidgetGodPowerProgress4,
			     R.id.WidgetGodPowerText4
				}
			});

			bindInventoryBars(views, new int[][] {
				{
				 R.id.WidgetInventoryProgress1,
				 R.id.WidgetInventoryText1
				},
				{
			     R.id.WidgetInventoryProgress2,
			     R.id.WidgetInventoryText2
				},
				{
				 R.id.WidgetInventoryProgress3,
				 R.id.WidgetInventoryText3
				},
				{
			     R.id.WidgetInventoryProgress4,
			     R.id.WidgetInventoryText4
				}
			});

			bindQuestBars(views, new int[][] {
				{
				 R.id.WidgetQuestProgress1,
				 R.id.WidgetQuestText1
				},
				{
			     R.id.WidgetQuestProgress2,
			     R.id.WidgetQuestText2
				},
				{
				 R.id.WidgetQuestProgress3,
				 R.id.WidgetQuestText3
				},
				{
			     R.id.WidgetQuestProgress4,
			     R.id.WidgetQuestText4
				}
			});

			// Gold, locale, quest assignment and level each supply two slots, matching their
			// binders' cap of 2.
			bindGoldText(views,new int[] {
				R.id.WidgetGold1,
				R.id.WidgetGold2
			});

			bindLocaleTags(views, new int[][] {
				{
				 R.id.WidgetLocaleTag1,
				 R.id.WidgetLocaleDetail1
				},
				{
				 R.id.WidgetLocaleTag2,
				 R.id.WidgetLocaleDetail2	
				}
			});

			bindQuestAssignments(views, new int[] {
				R.id.WidgetQuestAssignment1,
				R.id.WidgetQuestAssignment2
			});

			bindStatusText(views, new int[] {
				 R.id.WidgetStatus1,
				 R.id.WidgetStatus2,
				 R.id.WidgetStatus3,
				 R.id.WidgetStatus4				
			});

			bindLevelBars(views, new int[][] {
			 	{
				 R.id.WidgetLevelProgress1,
				 R.id.WidgetLevelText1
				},
			 	{
				 R.id.WidgetLevelProgress2,
				 R.id.WidgetLevelText2
				}
			});

			// This runs after applyTransparency, so MainLayout ends transparent whatever shape was
			// set on it.
			views.setInt(R.id.MainLayout, "setBackgroundColor", Color.TRANSPARENT);

			// One RemoteViews is pushed to every widget id of this provider.
			appWidgetManager.updateAppWidget(appWidgetIds, views);

		}
    }
}
