/*
 * Builds the app's settings screen from the preferences XML resource, then reshapes it at runtime.
 * It removes entries according to compatibility flags read through PhraseCache, adds one
 * sub-screen per duel type found in the phrase data, and adds debug entries listed in a text
 * setting. onCreate inflates and wires the custom dialogs for multiple god names, quiet hours,
 * target cities, monsters, expired items and the about popup; separate listener objects holding
 * this activity call the static show and save helpers. onResume and every shared-preference change
 * run updatePreferenceStates, which rewrites summaries and enabled states and clamps out-of-range
 * numbers. Quiet-window values are cached in fields and are loaded from and saved to the default
 * shared preferences.
 */
package com.draderel.godalert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as its own change listener. It is registered in onResume and unregistered in onPause, so
 * summaries are recomputed on every change only while the screen is in the foreground.
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private EditTextPreference godNamePref;
	private Preference godNameMultiPref;
	private ListPreference widgetTransparentPref;
	private ListPreference refreshUiPref;
    private ListPreference refreshSvcPref;
    private ListPreference vibratePatternPref;
    private ListPreference iconFormatPref;
	private CheckBoxPreference duelCustomRingPref;
	private CheckBoxPreference launchOfficialPref;
	private CheckBoxPreference trophyCustomRingPref;
	/**
	 * Package-private so saveCitySelection can rewrite its summary after the chosen cities are
	 * stored.
	 */
	Preference targetCityPref;
	/**
	 * Its text is a comma-separated list of extra keys that addDebugPreferences turns into entries
	 * on the debug screen.
	 */
	private EditTextPreference debugXtraPref;
	
	/**
	 * Cached copy of the quiet-window settings, filled by loadSilentSettings or saveSilentSettings
	 * and read by updateSilentSummary and showSilentDialog; hours and minutes use TimePicker's
	 * 24-hour values.
	 */
	boolean silentEnabled;
	int silentStartHour;
	int silentStartMinute;
	int silentEndHour;
	int silentEndMinute;
	/**
	 * Display size in pixels, captured in onCreate; it sizes both popups and the about-text font.
	 */
	int screenHeight;
	int screenWidth;
	
	/**
	 * Each dialog is built once in onCreate and reused; the show helpers only call show on it, so
	 * its content views are refilled before each show.
	 */
	AlertDialog godNameDialog;
	AlertDialog monsterDialog;
	AlertDialog expiredDialog;
	AlertDialog silentDialog;
	AlertDialog cityDialog;
	
	/**
	 * Inflated once; its CityList children are cleared and rebuilt by every showCityDialog and
	 * read back by saveCitySelection.
	 */
	View cityView;
	View cooldownView;
	/**
	 * Same GodNameList container that showGodNameDialog refills and saveGodNames reads.
	 */
	LinearLayout godNameListLayout;
	TimePicker silentStartPicker;
    TimePicker silentEndPicker;
    LinearLayout silentOptionsLayout;
	
	View helpView;    
    private View silentView;
	
	View godNameView;
	
	private TextView aboutTextView;
	PopupWindow helpPopup;
	PopupWindow silentPopup;
	
	private PreferenceScreen masterScreen;
	
	/**
	 * Also serves as the readiness check in updateSilentSummary, which does nothing until onCreate
	 * has inflated the quiet-window view.
	 */
	ToggleButton silentEnabledToggle;	

	/*
	 * Description of prefs to check against compatibility flags.
	 * index 0 - screen ID
	 * index 1 - pref ID
	 * index 2 - compat flag that keeps the pref
	 * index 3 - if set, the pref is only removed when flag 64 is set
	 */
	int [][] groupRules = new int [][] {
			{ R.string.PREFERENCE_SCREEN_MASTER, R.string.PREFERENCE_CATEGORY_WIDGET, 0, 0 },
			{ R.string.PREFERENCE_SCREEN_NOTIFICATIONS, R.string.PREFERENCE_CATEGORY_TARGET_CITY, 0, 0 },
			{ R.string.PREFERENCE_SCREEN_DUELS, R.string.PREFERENCE_CATEGORY_COOLDOWN, 0, 0 },
			
			{ R.string.GodNameCategory, R.string.PREF_GODNAME_MULTI, 0, 0 },
			{ R.string.PreferenceDuelList, R.string.PREF_ALERT_COOLDOWN_CUSTOM_RING, 0, 0 },
			{ R.string.PreferenceDuelList, R.string.PREF_ALERT_COOLDOWN_SOUND, 0, 0 }
	};
	
	/**
	 * Uses the same four columns as groupRules. By that rule logic, the single god-name entry is
	 * kept only when flag 64 is present, and the multi-name entry is removed only when flag 64 is
	 * present. If both are found, exactly one of the two remains.
	 */
	int [][] godNameRules = new int [][] {
			{ R.string.GodNameCategory, R.string.PREF_GODNAME, 64, 0 },
			{ R.string.GodNameCategory, R.string.PREF_GODNAME_MULTI, 0, 64 }
	};

    private View.OnClickListener silentToggleListener;	
	
	/**
	 * The listener objects are created here with a reference to this activity, so they already
	 * exist when onCreate and showGodNameDialog attach them to views.
	 */
	public Preferences() {
		super();
		helpDismissListener = new PreferencesDismissListener(this);
		godNameUpListener = new MoveGodUpListener(this);
		context = this;
		godNameDownListener = new MoveGodDownListener(this);
		silentToggleListener = new NotificationToggleListener(this);
	}
	
	/**
	 * Defaults are quiet hours off, running from 23:00 to 08:00. A read that throws, for instance
	 * getInt on a key stored with another type (ClassCastException), resets all five fields to
	 * those same defaults instead of keeping a partial load.
	 */
	final void loadSilentSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
		try {
        	silentEnabled = prefs.getBoolean(getString(R.string.PREF_SILENT_ENABLED), false);
	        silentStartHour = prefs.getInt(getString(R.string.PREF_SILENT_START_HR), 23); 
	        silentStartMinute = prefs.getInt(getString(R.string.PREF_SILENT_START_MIN), 0);
	        silentEndHour = prefs.getInt(getString(R.string.PREF_SILENT_END_HR), 8); 
	        silentEndMinute = prefs.getInt(getString(R.string.PREF_SILENT_END_MIN), 0);
        }
        catch (Exception ex) {
        	Log.w("Preferences", "Could not retrieve silent settings");
        	silentEnabled = false;
        	silentStartHour = 23;
        	silentStartMinute = 0;
        	silentEndHour = 8;
        	silentEndMinute = 0;
        }
	}
	
	/**
	 * Sets the summary to "label: ringtone title" when the stored URI resolves to a ringtone, and
	 * to "label: NoSound" otherwise. Returns quietly when the preference is absent from the
	 * screen, for example after the compatibility rules removed it.
	 */
	private void updateRingtoneSummary(int prefId, int labelId)
	{
		RingtonePreference pref = (RingtonePreference)findPreference(getString(prefId));
		if (pref == null) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		boolean isNull = true;
		String ringTone = null;
		if (pref != null) {
			ringTone = prefs.getString(getString(prefId), "");
			// The empty default means no sound was ever chosen for this key.
			if (ringTone == null || ringTone.equals("")) //not set yet
				ringTone = null;
			else {
				Uri ringUri = Uri.parse(ringTone);
				if (ringUri == null)
					ringTone = null;
				else {
					// RingtoneManager returns null when it cannot give a Ringtone for the URI, so
					// an unusable stored sound is also reported as no sound.
					Ringtone ringTest = RingtoneManager.getRingtone(this, ringUri);
					if (ringTest == null)
						ringTone = null;
					else
						ringTone = ringTest.getTitle(this);
				}
			}
		}
		
		if (ringTone != null)
			isNull = false;
			
		pref.setSummary(isNull ? getString(labelId) + ": " + getString(R.string.NoSound) : getString(labelId) + ": " + ringTone);
	}
	
	/**
	 * Clamps and labels one numeric text preference. Clamping runs only when prefChanged is this
	 * preference's key, so a call from onResume (key "") never rewrites a value. A null baseLabel
	 * skips the summary, and a chkPrefId of 0 means there is no companion checkbox to enable or
	 * disable.
	 */
	private void updateNumericPrefSummary(int prefId, int chkPrefId, int rangeHigh, String prefChanged, int badPrefToast, String baseLabel, String onLabel) {
		EditTextPreference pref = (EditTextPreference)findPreference(getString(prefId));
		if (pref == null) {
			Log.w("Preferences", "Can't check preference " + getString(prefId));
			return;
		}
		CheckBoxPreference chkPref = null;
		if (chkPrefId != 0)
			chkPref = (CheckBoxPreference)findPreference(getString(chkPrefId));
		int val;
		if (pref != null) {
			// Empty text counts as 0, which the summary below shows as disabled.
			val = Hero.parseIntSafe(pref.getText().equals("") ? "0" : pref.getText());
			// Worked example with rangeHigh 200: an entry of 250 becomes 200, -5 becomes 0, and
			// both cases show the toast and write the clamped value back; an entry of 150 is left
			// as entered.
			if (prefChanged.equals(getString(prefId))) {
				boolean changed = true;
				if (val < 0)
					val = 0;
				else if (val > rangeHigh)
					val = rangeHigh;
				else
					changed = false;
				if (changed) {
					Toast.makeText(Preferences.this, getString(badPrefToast), Toast.LENGTH_LONG).show();
					// setText persists the value and would fire onSharedPreferenceChanged, which
					// would run this method again from inside itself. The listener is dropped for
					// the write and restored right after.
					getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
					pref.setText(Integer.toString(val));
					getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
				}
			}
			if (baseLabel != null) {
				// A value of 0 marks the alert as off, so its custom-ring checkbox is disabled
				// too. Otherwise the summary reads baseLabel + value + onLabel, for example "text
				// 50%".
				if (val == 0) {
					pref.setSummary(getString(R.string.prefDisabled));
					if (chkPref != null)
						chkPref.setEnabled(false);
				}
				else {
					pref.setSummary(baseLabel + String.valueOf(val) + onLabel);
					if (chkPref != null)
						chkPref.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Recomputes the whole screen after any change. keyChanged is passed to the numeric checks so
	 * that only the edited value can be clamped, and an empty key only refreshes the display.
	 */
	private void updatePreferenceStates(String keyChanged) {
		SharedPreferences prefs;
		//remove the prefs excluded by the compatibility rules
		for (int [] rule : groupRules) {
			// Every row of groupRules has 0 in its third and fourth columns, so each listed entry
			// is removed whenever it and its parent are both found. On later calls findPreference
			// returns null for it, so repeated runs are harmless.
			PreferenceGroup parent = (PreferenceGroup)findPreference(getString(rule[0]));
			Preference pref = findPreference(getString(rule[1]));
					
			// A non-zero third column names a flag that protects the entry: with that flag present
			// the row is skipped.
			if (rule[2] != 0 && PhraseCache.hasCompatibilityFlag(this, rule[2]))
				continue;
			if (parent != null && pref != null) {
				if (rule[3] == 0 || PhraseCache.hasCompatibilityFlag(this, 64)) {
					parent.removePreference(pref);
				}
			}
		}
		
		//hide the debugging screen unless its compatibility flag is set
		if (!PhraseCache.hasCompatibilityFlag(this, 273)) {
			PreferenceGroup oldParent = (PreferenceGroup)findPreference(getString(R.string.PREF_FORMALITIES));
			Preference oldCategory = findPreference(getString(R.string.PREF_DEBUG_SCREEN));

			// The null check matters on every call after the first, when the debug screen has
			// already been detached.
			if (oldParent != null && oldCategory != null) {
				oldParent.removePreference(oldCategory);
			}
		}
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			if (godNamePref != null) {
				// Worked example: stored "Alpha/abc1,@Beta" loses '@' and '!' to give
				// "Alpha/abc1,Beta", gets a space after each comma to give "Alpha/abc1, Beta", and
				// the summary below strips the "/abc1" token to show "Alpha, Beta".
				String godNames = PhraseCache.getGodName(this).replaceAll("[@!]", "");
				godNames = godNames.replaceAll(",", ", ");
		        if (godNames.equals(""))
		        	godNames = getString(R.string.NotSetTag);
		        //hide the tokens after the slashes from the UI
				godNamePref.setSummary(godNames.replaceAll("\\/[0-9a-zA-Z]*", ""));
				// With flag 64 the plain summary is replaced by the legacy explanation followed by
				// the names. The tokens are still present there, because godNames itself was never
				// stripped.
				if (PhraseCache.hasCompatibilityFlag(this, 64))
					godNamePref.setSummary(getString(R.string.PrefGodNameLegacyExpl) + godNames);
			}
			updateSilentSummary();
			
			// getEntry is the human-readable label of the currently selected value, so each
			// summary shows the chosen option rather than its stored code.
			if (refreshUiPref != null)
		    	refreshUiPref.setSummary(getString(R.string.prefRefreshUIDetails) + ": " + refreshUiPref.getEntry());
			if (refreshSvcPref != null)
		    	refreshSvcPref.setSummary(getString(R.string.prefRefreshSVCDetails) + ": " + refreshSvcPref.getEntry());
	    	if (vibratePatternPref != null)
	    		vibratePatternPref.setSummary(getString(R.string.VibratePatternDetail) + ": " + vibratePatternPref.getEntry());
	    	if (iconFormatPref != null)
	    		iconFormatPref.setSummary(getString(R.string.PrefIconFormatDetails) + ": " + iconFormatPref.getEntry());

	    	updateRingtoneSummary(R.string.PREF_DEFAULT_SOUND, R.string.default_alarm_details);
	    	
	    	// Every per-event sound shares the generic sound label; only the default sound has its
	    	// own label.
	    	for (int setting : soundPrefIds)
	    		updateRingtoneSummary(setting, R.string.prefSoundDetail);
	    	
	    	// Upper bounds: god power 200 (shown with %), gold 100000, each health threshold 500,
	    	// quest progress 100 (%).
	    	updateNumericPrefSummary(R.string.PREF_ALERT_GODPOWER, R.string.PREF_ALERT_GODPOWER_RING, 200, keyChanged, R.string.GodPowerWarning,
	    			getString(R.string.prefGodPowerText) + " ", "%");
	    	updateNumericPrefSummary(R.string.PREF_ALERT_MONEY, R.string.PREF_MONEY_CUSTOM_RING_CHECK, 100000, keyChanged, R.string.GoldWarning,
	    			getString(R.string.prefGoldText) + " ", "");
	    	updateNumericPrefSummary(R.string.PREF_ALERT_HEALTH, 0, 500, keyChanged, R.string.HealthWarning,
	    			getString(R.string.prefHealthText) + " ", "");
	    	updateNumericPrefSummary(R.string.PREF_ALERT_HEALTH_DUEL, 0, 500, keyChanged, R.string.HealthWarning,
	    			getString(R.string.prefHealthDuelText) + " ", "");
	    	updateNumericPrefSummary(R.string.PREF_ALERT_HEALTH_MINIQUEST, 0, 500, keyChanged, R.string.HealthWarning,
	    			getString(R.string.prefHealthMiniQuestText) + " ", "");
	    	((EditTextPreference)findPreference(getString(R.string.PREF_JOURNAL_LENGTH))).setEnabled(false);
	    	((EditTextPreference)findPreference(getString(R.string.PREF_JOURNAL_LENGTH))).setSummary(R.string.PREF_JOURNAL_LENGTH_DETAILS_BASIC);
	    	// The health custom-ring checkbox is enabled when the three health thresholds sum
	    	// above zero. For example 0 + 30 + 0 enables it, and all three empty or 0 disables it.
	    	CheckBoxPreference healthCheckPref = (CheckBoxPreference)findPreference(getString(R.string.PREF_ALERT_HEALTH_CUSTOM_RING_CHECK));
	    	EditTextPreference healthScriptPref = (EditTextPreference)findPreference(getString(R.string.PREF_ALERT_HEALTH));
	    	EditTextPreference healthDuelPref = (EditTextPreference)findPreference(getString(R.string.PREF_ALERT_HEALTH_DUEL));
	    	EditTextPreference healthMiniPref = (EditTextPreference)findPreference(getString(R.string.PREF_ALERT_HEALTH_MINIQUEST));
	    	healthCheckPref.setEnabled(Hero.parseIntSafe(healthScriptPref.getText()) +
	    			Hero.parseIntSafe(healthDuelPref.getText()) + 
	    			Hero.parseIntSafe(healthMiniPref.getText()) > 0);
	    	updateNumericPrefSummary(R.string.PREF_ALERT_QUEST, R.string.PREF_ALERT_QUEST_PROGRESS_CHECK, 100, keyChanged, R.string.QuestWarning,
	    			getString(R.string.prefQuestText) + " ", "%");
	    	// Unlike the other custom-ring checkboxes, the duel one is enabled unconditionally
	    	// here.
	    	duelCustomRingPref.setEnabled(true);
	    	
	    	// Enabled as soon as any one trophy alert is switched on; the loop stops at the first
	    	// true value.
	    	boolean trophiesEnabled = false;
	    	for (int prefKey : trophyPrefIds) {
	    		if (prefs.getBoolean(getString(prefKey), false)) {
	    			trophiesEnabled = true;
	    			break;
	    		}
	    	}
	    	trophyCustomRingPref.setEnabled(trophiesEnabled);
	    	
	    	// getLaunchIntentForPackage returns null when no launchable package with that name is
	    	// installed, so this option can only be ticked when the official client is present.
	    	launchOfficialPref.setEnabled(getPackageManager().getLaunchIntentForPackage(getString(R.string.OfficialClientPath)) != null);
		} catch (Exception e) {
			Log.w("Preferences", "Can't get pref change: " + e.toString());	
		}
	}
	
	/**
	 * Dims (alpha 0x44) and disables the up arrow of the first row and the down arrow of the last
	 * row, and restores full alpha (0xff) on all other arrows. With seven rows, row 0 loses its up
	 * arrow and row 6 loses its down arrow. It has to be run again whenever rows are added or
	 * their order changes.
	 */
	final void refreshGodNameArrows() {
		LinearLayout mainLayout = (LinearLayout)godNameView.findViewById(R.id.GodNameList);
		
		for (int godIndex = 0 ; godIndex < mainLayout.getChildCount() ; godIndex++) {
			View row = mainLayout.getChildAt(godIndex);
			ImageButton upButton = (ImageButton)row.findViewById(R.id.GodNameArrowUp);
			ImageButton downButton = (ImageButton)row.findViewById(R.id.GodNameArrowDown);
			
			if (godIndex == 0) {
				upButton.setAlpha(0x44);
				upButton.setEnabled(false);
			}
			else {
				upButton.setAlpha(0xff);
				upButton.setEnabled(true);
			}
			if (godIndex == mainLayout.getChildCount() - 1) {
				downButton.setAlpha(0x44);
				downButton.setEnabled(false);
			}
			else {
				downButton.setAlpha(0xff);
				downButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * okView sits in a row's edit layout, and its grandparent is the row that holds both the edit
	 * and display layouts. The typed text is copied into the display label, then the editor is
	 * hidden and the label shown; editGodName does the reverse.
	 */
	static void confirmGodNameEdit(View okView) {
		LinearLayout grandParent = (LinearLayout)okView.getParent().getParent();
		LinearLayout viewLayout = (LinearLayout)grandParent.findViewById(R.id.GodViewLayout);
		TextView godText = (TextView)viewLayout.findViewById(R.id.GodNameView);
		View parent = (View)okView.getParent();
		godText.setText(((EditText)parent.findViewById(R.id.GodName)).getText().toString());
		parent.setVisibility(View.GONE);
		viewLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads the raw license resource one byte at a time and converts it with the platform default
	 * charset. If a read throws, whatever was read before the error is returned.
	 */
	final String readApacheLicense() {
		InputStream licInputStream = getResources().openRawResource(R.raw.apache_license); 
		ByteArrayOutputStream licOutputStream = new ByteArrayOutputStream();
		try {
			int i = licInputStream.read();
			while (i != -1)
			{
				licOutputStream.write(i);
			    i = licInputStream.read();
			}
			licInputStream.close();
		} catch (IOException e) {
		}        

        return (licOutputStream.toString());
	}
	
	/**
	 * rowView is the name label. Its text is copied into the row's editor, the display layout is
	 * hidden and the editor shown and focused. saveGodNames uses this to send the user back to a
	 * row that failed validation.
	 */
	static void editGodName(View rowView) {
		LinearLayout grandParent = (LinearLayout)rowView.getParent().getParent();
		LinearLayout editLayout = (LinearLayout)grandParent.findViewById(R.id.GodEditLayout);
		EditText godEdit = (EditText)editLayout.findViewById(R.id.GodName);
		godEdit.setText(((TextView)rowView).getText().toString());
		View parent = (View)rowView.getParent();
		parent.setVisibility(View.GONE);
		editLayout.setVisibility(View.VISIBLE);
		editLayout.requestFocus();
	}
	
	
	/**
	 * Holds this activity itself; it is assigned in the constructor.
	 */
	Context context;
	View.OnClickListener godNameUpListener;
	View.OnClickListener godNameDownListener;
	
	/**
	 * Worked example: enabled with 23, 0, 8, 0 gives the subtitle followed by "23:00 - 08:00"
	 * through the %02d padding. The early return covers calls made before onCreate assigns the
	 * toggle, and screens that lack the quiet-time entry.
	 */
	private void updateSilentSummary() {
		Preference preference = findPreference(getString(R.string.PREF_QUIET_TIME));
		
		if (silentEnabledToggle == null || preference == null)
			return;
		
		if (silentEnabled)
			preference.setSummary(String.format("%s %02d:%02d - %02d:%02d", getString(R.string.SilentWindowSubtitleOn),
					silentStartHour, silentStartMinute, silentEndHour, silentEndMinute));
		else
			preference.setSummary(getString(R.string.SilentWindowSubtitleOff));
	}
	
	/**
	 * Walks the rows in display order, so the order of rows becomes the stored order of gods. Rows
	 * with an empty name are skipped. At the first row that fails a check, the method shows a
	 * toast, reopens that row for editing and returns without storing anything, leaving the dialog
	 * open. Otherwise the packed list replaces the stored god names and the dialog closes. The ON
	 * radio maps to mode 1, DUEL to mode 2, and anything else to 0.
	 */
	static void saveGodNames(Preferences preferences) {
		LinearLayout mainLayout = (LinearLayout)preferences.godNameView.findViewById(R.id.GodNameList);
		HeroPack heroes = new HeroPack();
		
		for (int godIndex = 0 ; godIndex < mainLayout.getChildCount() ; godIndex++) {
			View row = mainLayout.getChildAt(godIndex);
			TextView nameView = (TextView)row.findViewById(R.id.GodNameView);
			RadioButton onButton = (RadioButton)row.findViewById(R.id.NotificationON);
			RadioButton duelButton = (RadioButton)row.findViewById(R.id.NotificationDUEL);
			//entries are written as name/token
			String [] parts = nameView.getText().toString().trim().split("\\/", 2);
			String godName = "";
			String token = "";
			if (parts.length > 0)
				godName = parts[0];
			if (parts.length > 1)
				token = parts[1];
			if (!godName.equals("")) {
				// Any character outside this class rejects the save. Inside the class, \s admits
				// whitespace and the final hyphen is a literal character.
				if (!godName.matches("[0-9a-zA-Z\ufffd?-\u042f\u0430-\ufffd?\u0451\ufffd?\\s-]*")) {
					Toast.makeText(preferences, preferences.getString(R.string.IllegalCharacterInGodName), Toast.LENGTH_LONG).show();
					editGodName(nameView);
					return;
				}
				// The length is measured on the name part only, after the whole label was trimmed,
				// so the token does not count toward the 21-character limit.
				if (godName.length() > 21) {
					Toast.makeText(preferences, preferences.getString(R.string.GodNameTooLong), Toast.LENGTH_LONG).show();
					editGodName(nameView);
					return;
				}
				// Tokens may contain only ASCII letters and digits; an empty token passes.
				if (!token.matches("[0-9a-zA-Z]*")) {
					Toast.makeText(preferences, preferences.getString(R.string.IllegalCharacterInToken), Toast.LENGTH_LONG).show();
					editGodName(nameView);
					return;
				}
				Hero hero = new Hero();
				hero.setGodName(godName);
				hero.setGodToken(token);
				if (onButton.isChecked())
					hero.setNeedNotifications(1);
				else if (duelButton.isChecked())
					hero.setNeedNotifications(2);
				else {
					hero.setNeedNotifications(0);
				}
				heroes.addHero(hero);
			}
		}
		PhraseCache.setGodName(preferences, heroes.toPackString());
		preferences.godNameDialog.dismiss();
	}
	
	/**
	 * Keys of the per-event ringtone preferences whose summaries updatePreferenceStates refreshes
	 * with the generic sound label.
	 */
	int [] soundPrefIds = new int [] {
		R.string.PREF_GODPOWER_SOUND,
		R.string.PREF_ALERT_MONEY_SOUND,
		R.string.PREF_ALERT_DUEL_RINGER,
		R.string.PREF_ALERT_DUEL_WAIT_RINGER,
		R.string.PREF_ALERT_HEALTH_SOUND,
		R.string.PREF_ALERT_QUEST_SOUND,
		R.string.PREF_ALERT_MINIQUEST_SOUND,
		R.string.PREF_ALERT_GUILDQUEST_SOUND,
		R.string.PREF_ALERT_DEFECT_SOUND,
		R.string.PREF_ALERT_EXPIRE_RINGER,
		R.string.PREF_ALERT_CITY_RINGER,
		R.string.PREF_ALERT_DEATH_RINGER,
		R.string.PREF_ALERT_TROPHY_SOUND,
		R.string.PREF_ALERT_TRADER_RINGER,
		R.string.PREF_ALERT_MOD_SOUND,
		R.string.PREF_ALERT_TAMMABLE_SOUND,
		R.string.PREF_ALERT_TROPHYMONSTER_SOUND,
		R.string.PREF_ALERT_SPECIALMONSTER_SOUND,
		R.string.PREF_ALERT_WOUNDED_SOUND,
		R.string.PREF_ALERT_TARGET_CITY_SOUND,
		R.string.PREF_ALERT_COOLDOWN_SOUND,
		R.string.PREF_ALERT_CAPITAL_RINGER
	};
	
	/**
	 * Copies the toggle and picker values into the cached fields and persists all five keys in one
	 * synchronous commit. Storing the values fires onSharedPreferenceChanged, which refreshes the
	 * quiet-time summary from the fields just set. It then dismisses silentPopup.
	 */
	static void saveSilentSettings(Preferences preferences) {
		preferences.silentEnabled = preferences.silentEnabledToggle.isChecked();
		preferences.silentStartHour = preferences.silentStartPicker.getCurrentHour();
		preferences.silentStartMinute = preferences.silentStartPicker.getCurrentMinute();
		preferences.silentEndHour = preferences.silentEndPicker.getCurrentHour();
		preferences.silentEndMinute = preferences.silentEndPicker.getCurrentMinute();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(preferences.getBaseContext()).edit();
		editor.putBoolean(preferences.getString(R.string.PREF_SILENT_ENABLED), preferences.silentEnabled);
		editor.putInt(preferences.getString(R.string.PREF_SILENT_START_HR), preferences.silentStartHour);
		editor.putInt(preferences.getString(R.string.PREF_SILENT_START_MIN), preferences.silentStartMinute);
		editor.putInt(preferences.getString(R.string.PREF_SILENT_END_HR), preferences.silentEndHour);
		editor.putInt(preferences.getString(R.string.PREF_SILENT_END_MIN), preferences.silentEndMinute);
		editor.commit();
		preferences.silentPopup.dismiss();
	}
	
	/**
	 * Boolean trophy-alert keys; if any of them is true, the trophy custom-ring checkbox is
	 * enabled.
	 */
	int [] trophyPrefIds = new int [] {
		R.string.PREF_TROPHY_HEAL,
		R.string.PREF_TROPHY_TELEPORT,
		R.string.PREF_TROPHY_TRANSMUTING,
		R.string.PREF_TROPHY_GOLDMELTING,
		R.string.PREF_TROPHY_AURA,
		R.string.PREF_TROPHY_ARENA,
		R.string.PREF_TROPHY_SURPRIZE,
		R.string.PREF_TROPHY_GIFT,
		R.string.PREF_TROPHY_GODPOWER,
		R.string.PREF_TROPHY_INVITE,
		R.string.PREF_TROPHY_MINIQUEST,
		R.string.PREF_TROPHY_DUEL,
		R.string.PREF_TROPHY_BOSS,
		R.string.PREF_TROPHY_TALE,
		R.string.PREF_TROPHY_OF_THE_DAY
	};
	
	View.OnClickListener helpDismissListener;
	
	/**
	 * Adds one sub-screen per duel phrase set under the duels screen. Checkbox keys are a prefix
	 * string plus the duel's id. A notify checkbox is always added; panic and no-quiet checkboxes
	 * appear when the duel's panic number is positive, and a wait checkbox when its wait number is
	 * positive. Stored keys for options that are not offered are deleted, and all deletions are
	 * committed once at the end.
	 */
	@SuppressWarnings("deprecation")
	private void addDuelPreferences() {
		Context context = getBaseContext();
		SharedPreferences.Editor editor;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		editor = prefs.edit();
		PreferenceScreen parent = (PreferenceScreen)findPreference(getString(R.string.PREFERENCE_SCREEN_DUELS));
		// One counter numbers both the screens and their checkboxes. For example, a duel with
		// panic and wait gets screen 2, notify 3, panic 4, no-quiet 5 and wait 6, and the next
		// screen starts at 7.
		int orderNumber = 2;
		for (int dIndex = 0 ; dIndex < PhraseCache.countPhraseSetsById(context, R.string.GP_DUELS) ; dIndex++) {
			PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
			String duelName = PhraseCache.getPhraseValue(context, R.string.GP_DUELS, dIndex, R.string.GP_DUELS_NAME);
			String duelId = PhraseCache.getPhraseValue(context, R.string.GP_DUELS, dIndex, R.string.GP_DUELS_ID);
			screen.setTitle(duelName + "...");
			screen.setSummary(R.string.PrefDuelScreenDescription);
			screen.setOrder(orderNumber++);
			{
				CheckBoxPreference chkDuelPref = new CheckBoxPreference(context);
				chkDuelPref.setTitle(duelName + ": " + context.getString(R.string.PrefDuelGenericNotify));
				chkDuelPref.setSummary(R.string.PrefDuelGenericNotifyDetails);
				chkDuelPref.setKey(getString(R.string.PreferenceDuelGenericKeyNotify) + duelId);
				chkDuelPref.setOrder(orderNumber++);
				chkDuelPref.setPersistent(true);
				screen.addPreference(chkDuelPref);
			}
			if (PhraseCache.getDuelNumber(context, dIndex, R.string.GP_DUELS_PANIC) > 0) {
				CheckBoxPreference chkDuelPref = new CheckBoxPreference(context);
				chkDuelPref.setTitle(duelName + ": " + context.getString(R.string.PrefDuelGenericPanic));
				chkDuelPref.setSummary(R.string.PrefDuelGenericPanicDetails);
				chkDuelPref.setOrder(orderNumber++);
				chkDuelPref.setKey(getString(R.string.PreferenceDuelGenericKeyPanic) + duelId);
				chkDuelPref.setPersistent(true);
				screen.addPreference(chkDuelPref);
				CheckBoxPreference nonQuietPref = new CheckBoxPreference(context);
				nonQuietPref.setTitle(duelName + ": " + context.getString(R.string.PrefDuelGenericNoQuiet));
				nonQuietPref.setSummary(R.string.PrefDuelGenericNoQuietDetails);
				nonQuietPref.setOrder(orderNumber++);
				nonQuietPref.setKey(getString(R.string.PreferenceDuelGenericKeyNoQuiet) + duelId);
				nonQuietPref.setPersistent(true);
				screen.addPreference(nonQuietPref);
				// The critical key is deleted in both branches, so it never survives for any duel.
				editor.remove(getString(R.string.PreferenceDuelGenericKeyCritical) + duelId);
			}
			else {
				editor.remove(getString(R.string.PreferenceDuelGenericKeyNoQuiet) + duelId);
				editor.remove(getString(R.string.PreferenceDuelGenericKeyCritical) + duelId);
			}
			if (PhraseCache.getDuelNumber(context, dIndex, R.string.GP_DUELS_WAIT) > 0) {
				CheckBoxPreference chkDuelPref = new CheckBoxPreference(context);
				chkDuelPref.setTitle(duelName + ": " + context.getString(R.string.PrefDuelGenericWait));
				chkDuelPref.setSummary(R.string.PrefDuelGenericWaitDetails);
				chkDuelPref.setOrder(orderNumber++);
				chkDuelPref.setKey(getString(R.string.PreferenceDuelGenericKeyWait) + duelId);
				chkDuelPref.setPersistent(true);
				screen.addPreference(chkDuelPref);
			}
			else {
				editor.remove(getString(R.string.PreferenceDuelGenericKeyWait) + duelId);
			}
			// The cooldown key is deleted for every duel, whatever options the duel offers.
			editor.remove(getString(R.string.PreferenceDuelGenericKeyCoolDown) + duelId);
			parent.addPreference(screen);
		}
		editor.commit();
	}
	
	/**
	 * Joins the labels of the checked boxes with bare commas, in list order. For example, towns A
	 * and C ticked give "A,C", and nothing ticked stores "". The summary is then rewritten with
	 * that list.
	 */
	static void saveCitySelection(Preferences preferences) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preferences.getBaseContext());
		String cityList = "";
		LinearLayout cityLayout = (LinearLayout)preferences.cityView.findViewById(R.id.CityList);
		boolean first = true;
		for (int cityIndex = 0 ; cityIndex < cityLayout.getChildCount() ; cityIndex++) {
			CheckBox cityBox = (CheckBox)cityLayout.getChildAt(cityIndex);
			if (cityBox.isChecked()) {
				if (!first)
					cityList = cityList + ",";
				cityList = cityList + cityBox.getText();
				first = false;
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(preferences.getString(R.string.PREF_TARGET_CITY_NOTIFY_LIST), cityList);
		editor.commit();
		preferences.targetCityPref.setSummary(preferences.getString(R.string.PREF_TARGET_CITY_SELECTION) + " " + cityList);
	}
	
	/**
	 * Adds entries to the debug screen from the debug text setting, numbered from 100. Each
	 * comma-separated item is key or key:type, and the key also becomes the title and summary. For
	 * example "foo:B, bar" yields checkbox "foo" and text entry "bar". If adding an entry throws,
	 * a non-persistent placeholder with an "Error: ..." summary takes its place.
	 */
	@SuppressWarnings("deprecation")
	private void addDebugPreferences() {
		PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceScreen parent = (PreferenceScreen)findPreference(getString(R.string.PREF_DEBUG_SCREEN));
		
		if (parent == null)
			return;
		
		int orderNumber = 100;
		String xtrasToAdd = debugXtraPref.getText();
			
		if (xtrasToAdd == null)
			return;
		
		String [] xtraList = xtrasToAdd.split(",");
		
		//each entry is key[:type], type being T (text), B (checkbox) or R (ringtone)
		for (String pref : xtraList) {
			// All spaces are removed, including any inside a key, so " my key " becomes "mykey".
			pref = pref.replace(" ", "");
			if (!pref.equals("")) {
				// Only the first two colon-separated parts are used; any further ones are ignored.
				String [] parts = pref.split(":");
				pref = parts[0];
				String type = null;
				if (parts.length > 1)
					type = parts[1];
				// A missing or unrecognised type letter leaves 0, which falls to the default
				// branch and builds a text entry like "T".
				int prefType = 0;
				if (type != null) {
					if (type.equalsIgnoreCase("T"))
						prefType = 1;
					else if (type.equalsIgnoreCase("B"))
						prefType = 2;
					else if (type.equalsIgnoreCase("R"))
						prefType = 3;
				}
				Preference newPref = null;
				switch (prefType) {
					case 1:
						newPref = new EditTextPreference(this);
						break;
					case 2:
						newPref = new CheckBoxPreference(this);
						break;
					case 3:
						newPref = new RingtonePreference(this);
						break;
					default:
						newPref = new EditTextPreference(this);
						break;
						
				}
				newPref.setKey(pref);
				newPref.setTitle(pref);
				newPref.setSummary(pref);
				newPref.setOrder(orderNumber++);
				newPref.setPersistent(true);
				try {
					parent.addPreference(newPref);
				} catch (Exception e) {
					Log.e("Preferences.PopulateXtras", "Can not create " + pref + ": " + e.toString());
					parent.removePreference(newPref);
					newPref = new Preference(this);
					newPref.setTitle(pref);
					newPref.setSummary("Error: " + e.toString());
					newPref.setOrder(orderNumber++);
					newPref.setPersistent(false);
					parent.addPreference(newPref);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the dialog from the stored god list on every open, so unsaved edits from an earlier
	 * opening are dropped. There are always seven rows. A stored god shows as "name/token" with
	 * its saved mode, where 0 is OFF, 2 is DUEL, and 1 or any other value is ON. Rows beyond the
	 * stored gods are blank with ON checked.
	 */
	static void showGodNameDialog(Preferences preferences) {
		LinearLayout mainLayout = (LinearLayout)preferences.godNameView.findViewById(R.id.GodNameList);
		mainLayout.removeAllViews();
		String godNames = PhraseCache.getGodName(preferences);
		HeroPack heroes = new HeroPack();
		heroes.loadPack(godNames);
		LayoutInflater inflater = (LayoutInflater)preferences.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//the dialog always shows seven rows
		for (int godIndex = 0 ; godIndex < 7 ; godIndex++) {
			View row = inflater.inflate(R.layout.godname_layout, (ViewGroup)preferences.findViewById(R.id.GodNameLayoutMain));
			EditText godEdit = (EditText)row.findViewById(R.id.GodName);
			RadioButton onButton = (RadioButton)row.findViewById(R.id.NotificationON);
			RadioButton offButton = (RadioButton)row.findViewById(R.id.NotificationOFF);
			RadioButton duelButton = (RadioButton)row.findViewById(R.id.NotificationDUEL);
			ImageButton upButton = (ImageButton)row.findViewById(R.id.GodNameArrowUp);
			ImageButton downButton = (ImageButton)row.findViewById(R.id.GodNameArrowDown);
			TextView nameView = (TextView)row.findViewById(R.id.GodNameView);
			LinearLayout editLayout = (LinearLayout)row.findViewById(R.id.GodEditLayout);
			ImageButton okButton = (ImageButton)row.findViewById(R.id.GodNameOK);
			editLayout.setVisibility(View.GONE);
			nameView.setOnClickListener(new GodRowClickListener(preferences));
			okButton.setOnClickListener(new ConfirmGodNameEditListener(preferences));
			godEdit.setOnFocusChangeListener(new RowFocusLostListener(preferences));
			upButton.setOnClickListener(preferences.godNameUpListener);
			downButton.setOnClickListener(preferences.godNameDownListener);
			if (godIndex < heroes.size()) {
				switch (heroes.getHero(godIndex).getNeedNotifications()) {
					case 0:
						offButton.setChecked(true);
						break;
					case 1:
						onButton.setChecked(true);
						break;
					case 2:
						duelButton.setChecked(true);
						break;
					default:
						onButton.setChecked(true);
						break;
				}
				// The "name/token" label is the same form that saveGodNames splits at its first
				// slash, so a token survives a load and save cycle. An empty token shows as
				// "name/".
				nameView.setText(heroes.getHero(godIndex).getGodName() + "/" + heroes.getHero(godIndex).getGodToken());
			}
			else {
				nameView.setText("");
				onButton.setChecked(true);
			}
			mainLayout.addView(row);
		}
		// Arrows are set only after all rows exist, because the last-row test depends on the final
		// child count.
		preferences.refreshGodNameArrows();
		preferences.godNameDialog.show();
	}
	
	/**
	 * The font size is 0.7% of the screen width in points; for example, 720 px gives 5.04 pt. Any
	 * exception while filling or showing the popup is swallowed, and the dismiss button listener
	 * is attached after that in every case.
	 */
	static void showAbout(Preferences preferences) {
		try {
			TextView licenseView = (TextView)preferences.helpView.findViewById(R.id.HelpTextBottom);
			licenseView.setText(preferences.readApacheLicense());
			licenseView.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float)(preferences.screenWidth * 0.7d) / 100.0f);
			preferences.helpPopup.showAtLocation(preferences.helpView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
		preferences.helpView.findViewById(R.id.HelpDismissButton).setOnClickListener(preferences.helpDismissListener);
	}
	
	/**
	 * A failure to show the dialog is ignored.
	 */
	static void showMonsterDialog(Preferences preferences) {
		try {
			preferences.monsterDialog.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Opens GodAlertActivity with a true boolean extra keyed by the report-error string.
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and finishes the activities
	 * above it.
	 */
	static void reportError(Preferences preferences) {
		Intent intent = new Intent(preferences, GodAlertActivity.class);
		intent.putExtra(preferences.getString(R.string.PREF_REPORT_ERROR), true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			preferences.startActivity(intent);
		} catch (Exception e) {
			Log.w("Preferences", "Cannot send intent to GodAlertActivity: " + e.toString());
		}
	}
	
	/**
	 * As with the monster dialog, a failure to show is ignored.
	 */
	static void showExpiredDialog(Preferences preferences) {
		try {
			preferences.expiredDialog.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reloads the stored values first, so changes that were cancelled earlier do not carry over.
	 * Unless compatibility flag 5 1 2 is set, the time options are shown only when quiet hours are
	 * enabled.
	 */
	static void showSilentDialog(Preferences preferences) {
		preferences.loadSilentSettings();
		preferences.silentEnabledToggle.setChecked(preferences.silentEnabled);
		preferences.silentStartPicker.setCurrentHour(preferences.silentStartHour);
		preferences.silentStartPicker.setCurrentMinute(preferences.silentStartMinute);
		preferences.silentEndPicker.setCurrentHour(preferences.silentEndHour);
		preferences.silentEndPicker.setCurrentMinute(preferences.silentEndMinute);
		if (!PhraseCache.hasCompatibilityFlag(preferences, 512)) {
			if (preferences.silentEnabled)
				preferences.silentOptionsLayout.setVisibility(View.VISIBLE);
			else
				preferences.silentOptionsLayout.setVisibility(View.GONE);
		}
		try {
			preferences.silentDialog.show();
		} catch (Exception e) {
			Log.w("GodAlert", "SilentNotificationDialog: " + e.toString());
		}
	}
	
	/**
	 * Lists only towns whose notify value parses above 0. A box is pre-checked when any stored
	 * comma-separated entry, trimmed and lower-cased, contains the town name in lower case; for
	 * example, a stored " Alba" checks town "alba".
	 */
	static void showCityDialog(Preferences preferences) {
		String selectedCities = PreferenceManager.getDefaultSharedPreferences(preferences.getBaseContext())
				.getString(preferences.getString(R.string.PREF_TARGET_CITY_NOTIFY_LIST), "");
		LinearLayout cityLayout = (LinearLayout)preferences.cityView.findViewById(R.id.CityList);
		cityLayout.removeAllViews();
		Context context = preferences.getBaseContext();
		String [] cityList = selectedCities.split(",");
		for (int cityIndex = 0 ; cityIndex < PhraseCache.countPhraseSetsById(context, R.string.GP_CITIES) ; cityIndex++) {
			if (Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, cityIndex, R.string.MAP_NOTIFY)) > 0) {
				CheckBox cityBox = new CheckBox(preferences);
				cityBox.setText(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, cityIndex, R.string.MAP_TOWN));
				boolean selected = false;
				for (String city : cityList) {
					if (city.trim().toLowerCase().contains(
							PhraseCache.getPhraseValue(context, R.string.GP_CITIES, cityIndex, R.string.MAP_TOWN).toLowerCase()))
						selected = true;
				}
				cityBox.setChecked(selected);
				cityLayout.addView(cityBox);
			}
		}
		try {
			preferences.cityDialog.show();
		} catch (Exception e) {
			Log.w("GodAlert", "CityNotificationDialog: " + e.toString());
		}
	}

	/**
	 * The order of steps matters here. The XML must be loaded before any findPreference call, the
	 * views must be inflated before the dialogs are built around them, and the toggle must be
	 * assigned before updateSilentSummary so the summary is written. Duel and debug entries are
	 * appended last, and all of this runs before the first updatePreferenceStates in onResume.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		masterScreen = (PreferenceScreen)findPreference(getString(R.string.PREFERENCE_SCREEN_MASTER));
		godNamePref = (EditTextPreference) findPreference(getString(R.string.PREF_GODNAME));
		godNameMultiPref = findPreference(getString(R.string.PREF_GODNAME_MULTI));
		godNamePref.setDialogMessage(getString(R.string.prefGodNameExpl));
		godNamePref.setDialogTitle(getString(R.string.prefGodName));
		godNamePref.setSummary(getString(R.string.prefGodNameExpl));
		godNamePref.setTitle(getString(R.string.prefGodName));
		
		refreshUiPref = (ListPreference) findPreference(getString(R.string.PREF_REFRESH_RATE_UI));
		refreshSvcPref = (ListPreference) findPreference(getString(R.string.PREF_REFRESH_RATE_SVC));
		vibratePatternPref = (ListPreference) findPreference(getString(R.string.PREF_VIBRATE_PATTERN));
        widgetTransparentPref = (ListPreference) findPreference(getString(R.string.PREF_WIDGET_TRANSPARENT));
        iconFormatPref = (ListPreference) findPreference(getString(R.string.PREF_ICON_FORMAT));
        duelCustomRingPref = (CheckBoxPreference) findPreference(getString(R.string.PREF_ALERT_DUEL_CUSTOM_RING));
        launchOfficialPref = (CheckBoxPreference) findPreference(getString(R.string.PREF_LAUNCH_OFFICIAL));
        trophyCustomRingPref = (CheckBoxPreference) findPreference(getString(R.string.PREF_ALERT_TROPHY_CUSTOM_RING));
        targetCityPref = findPreference(getString(R.string.PREF_TARGET_CITY_NOTIFY_LIST));
        debugXtraPref = (EditTextPreference) findPreference(getString(R.string.DEBUG_XTRA));
        
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        helpView = inflater.inflate(R.layout.help, (ViewGroup)findViewById(R.id.HelpPop));
        aboutTextView = (TextView)helpView.findViewById(R.id.HelpTextTop);
        String verString = "";
        try {
        	verString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("Preferences", "Did not find package name!");
		}
        // The version name replaces the ###VER### marker in the about text; if the package lookup
        // fails, it is replaced with an empty string.
        aboutTextView.setText(getText(R.string.AboutText).toString().replace("###VER###", verString));
        
        cityView = inflater.inflate(R.layout.city_layout, (ViewGroup)findViewById(R.id.CityLayout));
        
        cooldownView = inflater.inflate(R.layout.cooldown_selection, (ViewGroup)findViewById(R.id.CoolDownLayout));
        
        godNameView = inflater.inflate(R.layout.godname_dialog, (ViewGroup)findViewById(R.id.GodnameDialogMain));
        godNameListLayout = (LinearLayout)godNameView.findViewById(R.id.GodNameList);
        
        silentView = inflater.inflate(R.layout.silent_layout, (ViewGroup)findViewById(R.id.SilentPopupLayout));
        silentStartPicker = (TimePicker)silentView.findViewById(R.id.SilentStartPicker);
        silentEndPicker = (TimePicker)silentView.findViewById(R.id.SilentEndPicker);
        silentEnabledToggle = (ToggleButton)silentView.findViewById(R.id.SilentTimeEnabled);
        silentOptionsLayout = (LinearLayout)silentView.findViewById(R.id.SilentTimeOptionsLayout);
        loadSilentSettings();
        updateSilentSummary();
        
        // The pickers follow the device's 12/24-hour setting; the stored hours stay in 24-hour
        // form either way.
        silentStartPicker.setIs24HourView(DateFormat.is24HourFormat(this));
        silentEndPicker.setIs24HourView(DateFormat.is24HourFormat(this));
        
        silentEnabledToggle.setOnClickListener(silentToggleListener);
        
        View monsterView = inflater.inflate(R.layout.popup_layout, (ViewGroup)findViewById(R.id.PopupView));
		TextView monsterTextView = (TextView)monsterView.findViewById(R.id.PopupText);

		monsterTextView.setText(getText(R.string.MonsterText));
        
        AlertDialog.Builder godNameBuilder = new AlertDialog.Builder(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog.Builder expiredBuilder = new AlertDialog.Builder(this);
        AlertDialog.Builder silentBuilder = new AlertDialog.Builder(this);
        AlertDialog.Builder cityBuilder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.prefMonsters);
		builder.setView(monsterView);
		builder.setPositiveButton(R.string.DismissButton, new CancelDialogListener(this));
		
		expiredBuilder.setTitle(R.string.ExpiredDialogTitle);
		expiredBuilder.setMessage(getText(R.string.ExpiredDialogText));
		expiredBuilder.setPositiveButton(R.string.DismissButton, new OkDialogListener(this));
        
        godNameBuilder.setTitle(R.string.prefGodNameMulti);
		godNameBuilder.setView(godNameView);
		
		godNameView.findViewById(R.id.GodnameMultiSaveButton).setOnClickListener(new SaveGodNamesListener(this));
		godNameView.findViewById(R.id.GodnameMultiCancelButton).setOnClickListener(new DialogCloseListener(this));
        
		silentBuilder.setTitle(R.string.SilentWindowTitle);
		silentBuilder.setView(silentView);
		silentBuilder.setNegativeButton(R.string.ButtonCancelText, new CloseDialogListener(this));
		silentBuilder.setPositiveButton(R.string.ButtonSaveText, new SaveSilentSettingsListener(this));
        
		cityBuilder.setTitle(R.string.PREF_TARGET_CITY_SELECTION);
		cityBuilder.setView(cityView);
		cityBuilder.setNegativeButton(R.string.ButtonCancelText, new PreferencesCancelListener(this));
		cityBuilder.setPositiveButton(R.string.ButtonSaveText, new SaveCitySelectionListener(this));

        godNameDialog = godNameBuilder.create();
        monsterDialog = builder.create();
        expiredDialog = expiredBuilder.create();
        silentDialog = silentBuilder.create();
        cityDialog = cityBuilder.create();
        
        //keep these dialogs open on touches outside of them
        godNameDialog.setCanceledOnTouchOutside(false);
        silentDialog.setCanceledOnTouchOutside(false);
        
		// For example, a 720 x 1280 display gives a 648 x 1152 help popup (90% by 90%) and a 648 x
		// 896 quiet-window popup (90% by 70%).
		final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        
        helpPopup = new PopupWindow(helpView, (int)(screenWidth * .9d), (int)(screenHeight * 0.9d), true);
        helpPopup.setBackgroundDrawable(new BitmapDrawable());
        silentPopup = new PopupWindow(silentView, (int)(screenWidth * 0.9d), (int)(screenHeight * 0.7d), true);
        silentPopup.setBackgroundDrawable(new BitmapDrawable());
        
        Preference newMulti = findPreference(getString(R.string.PREF_GODNAME_MULTI));
        Preference about = findPreference(getString(R.string.PREF_ABOUT));
        Preference newsRead = findPreference(getString(R.string.PrefDeveloperNewsRead));
        Preference reportError = findPreference(getString(R.string.PREF_REPORT_ERROR));
        Preference monsterAbout = findPreference(getString(R.string.PREF_MONSTER_ABOUT));
        Preference clearExpired = findPreference(getString(R.string.PREF_REMOVE_EXPIRED));
		Preference silentWindow = findPreference(getString(R.string.PREF_QUIET_TIME));
		
		// Each click listener gets this activity and uses it to reach the static show helpers and
		// the dialogs built above.
		newMulti.setOnPreferenceClickListener(new GodNameDialogClickListener(this));
		about.setOnPreferenceClickListener(new AboutClickListener(this));
		newsRead.setOnPreferenceClickListener(new DeveloperMessageListener(this));
		monsterAbout.setOnPreferenceClickListener(new MonsterDialogClickListener(this));
		reportError.setOnPreferenceClickListener(new ReportErrorClickListener(this));
		clearExpired.setOnPreferenceClickListener(new ExpiredDialogClickListener(this));
		silentWindow.setOnPreferenceClickListener(new SilentDialogClickListener(this));
		targetCityPref.setOnPreferenceClickListener(new CityDialogClickListener(this));
		
		addDuelPreferences();
		addDebugPreferences();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistered here so that changes made while the screen is hidden do not run
		// updatePreferenceStates.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

	@Override
    protected void onResume()
    {
        super.onResume();
        // Passing "" refreshes every summary and enabled state without clamping anything. The
        // refresh happens before registering, so it cannot trigger a change callback.
        updatePreferenceStates("");
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The changed key lets updateNumericPrefSummary clamp only the value that was just edited.
		updatePreferenceStates(key);
	}
}
