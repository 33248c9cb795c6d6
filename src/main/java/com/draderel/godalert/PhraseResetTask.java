/*
 * Refreshes the phrase data kept in the preference PrefGPData on a background thread. It runs only
 * when it wins PhraseStore.lock and the last successful check is over a day old or the cool-down
 * has passed; it then asks the server for a version reply, downloads the full texts only when they
 * are newer and allowed for this app version, and stores them. Success records the check time,
 * while any failure sets a four-hour cool-down instead. Stored data changes mark PhraseCache stale
 * so cached phrases are rebuilt.
 */
package com.draderel.godalert;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

final class PhraseResetTask extends AsyncTask {
	final PhraseStore updater;

	PhraseResetTask(PhraseStore storeInstance) {
		updater = storeInstance;
	}

	private static Void refreshData(Context... params) {
		boolean needsCacheRecompute = false;
		Context applicationContext = params[0];
		SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor globalPreferencesEditor = globalPreferences.edit();

		// tryLock makes a second refresh return at once instead of waiting while one is running.
		if (PhraseStore.lock.tryLock()) {
			try {
				String currentTexts = globalPreferences.getString("PrefGPData", "");
				String checkReply = "";
				Long downloadVersion = (long) 0;
				Long lastCheck = globalPreferences.getLong("PrefGPLastCheck", (long) 0);
				Long coolDown = globalPreferences.getLong("PrefGPCoolDown",(long) 0);
				Long currentVersion = (long) 0;
				boolean checkSuccessful = true;
				// One day in milliseconds, 86,400,000; a clock now behind lastCheck also makes the
				// check due.
				Long nextCheck = lastCheck + (1000 * 60 * 60 * 24);
				Long currentTime = System.currentTimeMillis();

				// No check needed while the last check is less than a day old or the cool-down is running
				if ((currentTexts != "")
					&& ((currentTime <= nextCheck && currentTime >= lastCheck) || (currentTime <= coolDown))) {

					Log.w("GodPhrases","Check is called for, but is not required. Possible race condition!");

				} else {
					// A non-empty debug preference replaces the default check address.
					String updateURL = globalPreferences.getString(applicationContext.getString(R.string.DEBUG_UPAD), "");
					if (updateURL.equals(""))
						updateURL = "http://www.phrases.example/api/check.cgi";

					int currentSwVersion = 0;
					try {
						// The app's versionCode is sent with the check and later compared with the
						// reply's REQUIRED value; 0 is used when it cannot be read.
						currentSwVersion = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(),0).versionCode;
					} catch (PackageManager.NameNotFoundException e1) {
						Log.w("GodPhrases", "COULD NOT GET CURRENT SW VERSION! ERROR: " + e1.toString());
						currentSwVersion = 0;
					}

					try {
						checkReply = PhraseStore.download(updateURL+ "?ver=" + currentSwVersion);
						if (checkReply.equals(""))
							checkSuccessful = false;
					} catch (Exception e) {
						checkSuccessful = false;
						Log.w("GodPhrases","Version Refresh error: " + e.toString());
					}

					// Empty or version-0 stored data is replaced by the bundled defaults and
					// flagged for writing back, even when the download fails.
					if (currentTexts.equals("")) {
						currentTexts = PhraseStore.readDefaultPhrases(applicationContext);
						needsCacheRecompute = true;
						Log.w("GodPhrases", "CurrentTexts is empty! Setting to default!");
					}

					currentVersion = Hero.parseLongSafe(PhraseStore.parseBetweenTagsNoColon(currentTexts, "VERSION"));
					if (currentVersion == 0) {
						currentTexts = PhraseStore.readDefaultPhrases(applicationContext);
						currentVersion = Hero.parseLongSafe(PhraseStore.parseBetweenTagsNoColon(currentTexts, "VERSION"));
						needsCacheRecompute = true;
						Log.w("GodPhrases", "CurrentVersion is 0! Possible Corruption. Resetting to default!");
					}
					if (checkSuccessful) {
						downloadVersion = Hero.parseLongSafe(PhraseStore.parseBetweenTagsNoColon(checkReply, "VERSION"));
						if (downloadVersion.equals((long) 0)) {
							checkSuccessful = false;
						}
					}

					// An app older than REQUIRED counts as a failed check, so it gets the
					// cool-down and downloads nothing.
					int requiredVersion = Hero.parseIntSafe(PhraseStore.parseBetweenTagsNoColon(checkReply, "REQUIRED"));
					if (currentSwVersion < requiredVersion) {
						Log.w("GodPhrases","Online Version requires higher SW version. Required: " + requiredVersion + " Current=" + currentSwVersion);
						checkSuccessful = false;
					} else {
						Log.w("GodPhrases", "SW Version requirement satisfied: " + requiredVersion + " Current="+ currentSwVersion);
					}

					// Only a strictly newer advertised version triggers the full download from the
					// reply's URL.
					if ((downloadVersion > currentVersion) && checkSuccessful) {
						String downloadURL = PhraseStore.parseBetweenTagsNoColon(checkReply, "URL");
						String newTexts;
						try {
							newTexts = PhraseStore.download(downloadURL);
							if (newTexts.equals("")) {
								checkSuccessful = false;
							}
						} catch (IOException e) {
							newTexts = "";
							Log.w("GodPhrases","Text Refresh error: " + e.toString());
							checkSuccessful = false;
						}

						Long fullVersion = Hero.parseLongSafe(PhraseStore.parseBetweenTagsNoColon(newTexts, "VERSION"));
						// The full text must carry the same VERSION the check advertised, or
						// nothing is replaced and the check fails; on a match its MESSAGE is saved
						// as an unread developer message.
						if (downloadVersion.equals(fullVersion)) {
							currentTexts = newTexts;
							String ticker = PhraseStore.parseBetweenTagsNoColon(newTexts, "MESSAGE");
							globalPreferencesEditor.putString(applicationContext.getString(R.string.PrefDeveloperMessage),ticker);
							globalPreferencesEditor.putBoolean(applicationContext.getString(R.string.PrefDeveloperMessageRead),false);

							needsCacheRecompute = true;
						} else {
							Log.w("GodPhrases","Full and partial versions MISMATCH!! PARTIAL="+ downloadVersion + "; Full=" + fullVersion + "; DIFF=" + (fullVersion - downloadVersion));
							checkSuccessful = false;
						}
					}

					if (checkSuccessful) {
						globalPreferencesEditor.putLong("PrefGPLastCheck",currentTime);
						globalPreferencesEditor.remove("PrefGPCoolDown");
					} else {
						// Four hours, 14,400,000 ms; PrefGPLastCheck is left as it was, so the
						// check is due again once the cool-down ends.
						globalPreferencesEditor.putLong("PrefGPCoolDown",currentTime + (1000 * 60 * 60 * 4));
					}
					if (needsCacheRecompute) {
						globalPreferencesEditor.putString("PrefGPData",currentTexts);
					}
					globalPreferencesEditor.commit();
					// Set only after the synchronous commit, so a cache rebuild reads the new
					// data.
					if (needsCacheRecompute)
						PhraseCache.cacheStale = true;
				}
			} finally {
				// Reached only after tryLock succeeded, so the unlock always matches a held lock.
				PhraseStore.lock.unlock();
			}
		}

		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The first element must be the Context used for preferences and resources.
		return refreshData((Context[]) params);
	}
}
