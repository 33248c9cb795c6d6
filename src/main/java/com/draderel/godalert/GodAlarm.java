package com.draderel.godalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

/**
 * Class responsible for handling alarm intents
 */
public class GodAlarm extends BroadcastReceiver {

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent svc = new Intent(context, GodService.class);
		Bundle serData = null;
		
		// The alarm's bundle is trusted only when the stored version equals this value. On a
		// mismatch this value is stored, so only the first alarm after a change loses its extras.
		Long thisVersion = 201703221843L;
		//Mode 1 reads the stored preference
		Long cachedVersion = Hero.parseLongSafe(PhraseCache.getPreferenceString(context,
				R.string.LAST_KNOWN_VERSION,
				1, null));

		//If versions do not match, we'll let go of the old bundle
		if (cachedVersion.longValue() == thisVersion) {
            // The service is started even when no extras are forwarded. The bundle is dropped both
            // on a version mismatch and when it lacks the heroes key.
            serData = intent.getExtras();
		} else {
			Log.w("GodAlarm",
			"Deserialize: incompatible version " +
			"mine=" + thisVersion.toString() + " " +
			"got=" + cachedVersion.toString());
			//Mode 2 stores our own version for the next check
			PhraseCache.getPreferenceString(context,
			R.string.LAST_KNOWN_VERSION,
			2,
			thisVersion.toString());
		}
		
		if (serData != null) {
			//Only pass the bundle on when it carries the heroes
			if (serData.containsKey(PhraseCache.getAllHeroesKey(context))) {
				svc.putExtras(serData);
			} else {
				Log.w("GodAlarm","Alarm has bundle, but no correct key. Old Version?");
			}
		}
		
		try {
			// Failures are logged and swallowed, so an alarm broadcast never throws out of the
			// receiver.
			WakefulIntentService.sendWakefulWork(context, svc);
		} catch (Exception e) {
			Log.w("GodAlarm","Error starting service: " + e.toString());
		}
	}

}
