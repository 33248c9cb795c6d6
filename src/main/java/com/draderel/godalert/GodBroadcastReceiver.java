package com.draderel.godalert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Schedules the alarm that starts the updater service.
 */
public class GodBroadcastReceiver extends BroadcastReceiver {

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The widget's overdue check takes the same lock, so the worry-time write and the alarm
		// scheduling here cannot interleave with it.
		synchronized (PhraseCache.lock) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			//Grab refresh rate
			int refreshRate = parseIntOrZero(
				prefs.getString(context.getString(R.string.PREF_REFRESH_RATE_SVC),"2")
			);
			
			//Determine if service is disabled
			boolean disableService = !(prefs.getBoolean(context.getString(R.string.PREF_NOTIFICATION_MASTER), false)); 

			//Ensure we don't do stupid things
			if (!disableService) {
				//Start building the data chunk to pass to GodService
				HeroPack theHeroes;
				theHeroes = new HeroPack();
				theHeroes.loadPack(PhraseCache.getGodName(context));
				Bundle heroBundle = new Bundle();

				//Build the Intent that will start the Service
				Intent queryIntent = new Intent(context, GodAlarm.class);

				//Insert the heroes into the service intent
				theHeroes.serializeNotifications();
				heroBundle.putSerializable(PhraseCache.getAllHeroesKey(context),theHeroes);
				// The request code R.id.ALARM_ID and FLAG_CANCEL_CURRENT are also used by the
				// widget. Scheduling here replaces any pending start alarm instead of adding a
				// second one.
				queryIntent.putExtras(heroBundle);
				
				//Create the pending query intent; this will start the service
				PendingIntent theQueryIntent = PendingIntent.getBroadcast(context, R.id.ALARM_ID, queryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				
				//Initialize and schedule the starter alarm to start nice and early
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// The start alarm fires 10 seconds from now, independent of the refresh rate.
				calendar.add(Calendar.SECOND, 10);
				
				//Set the starter alarm
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				
				//We need to update the preferences with the worried time
				SharedPreferences.Editor prefEdit = prefs.edit();
				Long worryTime=0L;
				// The worry time allows one minute beyond the refresh rate. For example, a rate of
				// 2 gives (2 + 1) * 60 * 1000 = 180000 ms after now.
				worryTime = System.currentTimeMillis() + (refreshRate + 1) * 60 * 1000; 
				prefEdit.putLong(context.getString(R.string.PREF_WORRY_TIME), worryTime);
				prefEdit.commit();

				//Finally, start the alarm that will start the service
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), theQueryIntent);
			}
		}
	}

	/**Parses an int, returning zero when the text is not a number*/
	private static int parseIntOrZero(String instr) {
		// Any text Integer.parseInt rejects, including null, yields zero, so an unreadable rate
		// means a zero-minute refresh.
		int retval = 0; //No in-case exception, return zero
		if (instr != "") try { retval = Integer.parseInt(instr); } catch (NumberFormatException e) {  };
		return retval;
	}

}
