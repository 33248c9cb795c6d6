/*
 * Shows one hero at a time from a HeroPack and keeps a background alarm supplied with that pack.
 * onCreate binds the widgets of a one- or two-column layout and restores the pack from saved
 * state. onResume syncs the pack with the god-name preference, applies any hero named by a
 * notification intent, publishes the current hero and starts a periodic RefreshTimerTask.
 * publishHero is the one place that copies a Hero into the widgets; it works under that hero's
 * lock and needs the WALK_* drawables loaded first. Each sync reschedules a GodAlarm broadcast
 * carrying the serialized pack and stores a worry time in preferences.
 */
package com.draderel.godalert;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Scanner;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * Implements the gesture listener so the GestureDetector built in onCreate can call back into
 * onDown and onFling; onTouchEvent feeds it every touch that reaches the activity, and the
 * TouchForwardListener instances attached to the main layout's children route their touches here
 * as well.
 */
public class GodAlertActivity extends Activity implements GestureDetector.OnGestureListener {

	/**
	 * Number of journal rows shown on the main screen. publishHero loops this many times and
	 * indexes journalList, which onCreate fills with exactly four TextViews, so raising this value
	 * also requires adding matching views to that array.
	 */
	public static final int JOURNAL_SIZE = 4;
	PhraseStore				phraseStore; 
	
	/**
	 * Notification id cancelled by scheduleUpdateAlarm whenever updates are paused or
	 * notifications are off, alongside the cancelAll that follows it.
	 */
	static final int NOTIFICATION_ALERT_ID = 547896582;
	
	// Timers
	private Timer				autoUpdateTimer;
	
	// Various
	
    Lock					updateLock			= new ReentrantLock();

	Context 				self				= this;
	
	/**
	 * When true, scheduleUpdateAlarm ignores a worry time that still lies in the future and
	 * rebuilds the alarm at once. The branch that honours the flag also sets it back to false, so
	 * each request takes effect only once.
	 */
	boolean					RESET_WORRY			= false;

	// Экземпляр GestureDetector для обработки событий
    GestureDetector 		gestureDetector 		= null;
    
    // Эти переменные будут использоваться для определения того, что слушатель удержания был успешно вызван
    boolean					LongPressFlag 		= false;
        
    // Размеры экрана
    int	 					screenHeight;
    /**
     * screenHeight is 70% of the display height and screenWidth is 60% or 90% of the display
     * width, both computed in onCreate. They size the trophy popup, and a quarter of screenWidth
     * is the minimum horizontal travel that onFling accepts as a swipe.
     */
    int	 					screenWidth;
    
	// Storage
    HeroPack				allHeroes;
    /**
     * The hero currently on screen. syncHeroFromPrefs re-fetches it by god name after every pack
     * reload, handleNotificationIntent can replace it, and the arrows and swipes move it through
     * the pack; the cooldown dialog, journal menu and diary context menu all act on it.
     */
    Hero					currentHero			= new Hero();
    
    // Placeholders
    String					prefGodName;						// Имя в настройках
    
	/**
	 * Read by onStart, which returns early while it is true. onNewIntent sets it, as does onCreate
	 * when the saved hero name is no longer in the pack. onResume clears it once the current
	 * hero's last refresh is older than the UI refresh interval.
	 */
	Boolean					skipRefresh			= false;

	// Map структуры
	MapHero					mapHero				= null;	// Содержит дополнительную информацию для карты
	PopupWindow				mapWindow			= null;	// Ссылка на Popup окно с картой


	// GUI элементы

	private LinearLayout	mainLayout;
	private ScrollView		godScroll;
	private TextView		godName;
	private TextView		heroName;
	/**
	 * Not looked up from the layout: publishHero points it at one of the red, yellow or green bars
	 * according to the health ratio and hides the other two, so all later health updates go to the
	 * bar that is visible.
	 */
	private ProgressBar		healthBar;
	private ProgressBar		healthRed;
	private ProgressBar		healthYellow;
	private ProgressBar		healthGreen;
	private TextView		heroStatus;
	private TextView		healthNum;
	private TextView		levelNum;
	private TextView		traderLevelNum;

	private ProgressBar		levelBar;
	private TextView		inventoryText;
	private ProgressBar		inventoryBar;
    private TextView		guildName;
    private TextView		guildPosition;
    private TextView		goldApprox;

    private TextView		mottoText;
    private TextView		alignmentText;
    private TextView		questText;
    private TextView		questProgressText;
	private ProgressBar		questProgressBar;
	private TextView		godPowerText;
	private ProgressBar		godPowerBar;

	private TextView		localeTag;
	private TextView		localeDetails;
	private TextView		bricksTag;
	private TextView		bricksValue;
	private TextView		woodTag;
	private TextView		woodValue;
	private RelativeLayout	woodLayout;

	private TextView		heroNameTag;
	private TextView		petNameText;
	private TextView		petClassText;
	private TextView		petLevelText;
	private ImageView		notificationOnIcon;
	private ImageView		notificationOffIcon;
	private ImageView		notificationDuelIcon;
	
	PopupWindow trophyWindow;	// Popup window with the trophies
	
	private TextView		lastUpdateText;
	private TextView		godAndHeroTag;
	private TextView		heroPocketsTag;
	/**
	 * Made visible before a CacheRefreshTask is started, both from the Refresh button and from the
	 * refresh menu item.
	 */
	ProgressBar				updateSpinner;
	/**
	 * Rebuilt each time showCoolDownDialog runs. saveCoolDowns later reads the timer toggle from
	 * it, so saving is only meaningful after the dialog has been shown at least once.
	 */
	View					coolDownView;				// Parent view for the confirmation dialog (cooldown)
	/**
	 * Holds one row per duel type, and each row's time view carries its state in CD_KEY_* tags.
	 * saveCoolDowns walks these rows, so the list must stay as showCoolDownDialog built it until
	 * the dialog is saved.
	 */
	LinearLayout			coolDownList;
	
	private float			screenDensity;
	
	// Layout для окон на карте
	private View 			mapView;
	private ImageView		mapMain;
	private ImageView		mapHeroOverlay;

	// Locale bar
	private RelativeLayout	walkingLayout;
	private SeekBar			localeBar;

	private TextView		cityLeft;
	private TextView		cityRight;

	// Pet status markers
	private RelativeLayout	petStatusLayout;
	private RelativeLayout  petLevelLayout;
	private LinearLayout	petLayout;

	private RelativeLayout	guildLayout;
	private TextView		lastDiaryRecord;
	
	private LinearLayout	trophyLayout;
	private RelativeLayout	coolDownAllAvailable;
	
	private TextView		arenaText;
	private TextView		savingsText;
	private TextView		beastsText;
	private RelativeLayout	savingsLayout;
	private RelativeLayout	beastsLayout;

    private ImageView		softMenuButton;
    private ImageView		softSettingsButton;
    
    private LinearLayout	auraLayout;
    private TextView		auraText;
    
    private LinearLayout	journalLayout;
    /**
     * The four journal TextViews collected in onCreate, in top-to-bottom order; publishHero fills
     * them in the order chosen by the journal direction preference.
     */
    private	TextView[]		journalList;
    private LinearLayout	coolDownLayout;
    private LinearLayout 	coolDownMainList;
    private LinearLayout 	traderLevelLayout;
	
    /**
     * Inflated once in onCreate and wrapped in trophyWindow. Its trophyLayout is cleared and
     * refilled by each publishHero, and showTrophyWindow attaches the dismiss button's listener to
     * it.
     */
    View					trophyPop;
	private ImageView		godArrowLeft;
	private ImageView		godArrowRight;
	private RelativeLayout	godNameLayout;
	
	/**
	 * Last valid index of WALK_DUEL_ICONS; it is 6 once the seven icons are loaded. publishHero
	 * uses it to keep a duel icon index from running past the array.
	 */
	private int				walkDuelMax;

    private LinearLayout	godPowerLayout;
    private LinearLayout	healthLayout;
    private LinearLayout	inventoryLayout;
    private LinearLayout	questProgressLayout;
    LinearLayout			diaryLayout;
    private RelativeLayout localeLayout;
	private ImageView		mapIcon;

	/**
	 * Set from the direction preference on every loadWalkingDrawables call. publishHero uses it to
	 * decide which city goes on the left and how the locale bar's progress is computed.
	 */
	private boolean 		walkReversed		= false;		// Controls direction of the "walking" icon
	/**
	 * When true, scheduleUpdateAlarm clears the stored worry time and cancels the alarm and
	 * notifications instead of scheduling a new alarm.
	 */
	private boolean			updatesPaused		= false;

    /**
     * WALK_FORWARD and WALK_BACK are reassigned on every loadWalkingDrawables call so that a
     * changed direction preference takes effect on resume. The remaining WALK_* icons are loaded
     * only while WALK_STILL is still null.
     */
    private Drawable		WALK_FORWARD 		= null;
    private Drawable		WALK_BACK			= null;
    private Drawable		WALK_STILL			= null;
    private Drawable		WALK_SLEEP			= null;
    private Drawable		WALK_DUEL_FIGHT		= null;
    private Drawable		WALK_DUEL_TRAINING	= null;
    private Drawable		WALK_DUEL_BOSS	= null;
    private Drawable		WALK_DUEL_REID	= null;
    private Drawable		WALK_DUEL_DUNGEON	= null;
    private Drawable		WALK_DUEL	= null;
    private Drawable		WALK_TRADER			= null;
    private Drawable		WALK_DEAD			= null;
    private Drawable		WALK_DUEL_MULTI	= null;
    private Drawable[]		WALK_DUEL_ICONS	= null;
    
    /**
     * These are only defaults. onCreate sets fontSize from the clamped preference and derives
     * graphicsSize as 1.25 times and iconSize as 1.6 times that value; for example, a font size of
     * 12 gives 15 and 19.2.
     */
    private float fontSize		= 12F, graphicsSize = 15F, iconSize=20F;
    /**
     * Chosen in onCreate from the column preference for the current orientation; when true, the
     * two-column main layout is used.
     */
    private boolean 		col2				= false;

    /** The listener for the trophy popup          */	private View.OnClickListener trophyToastListener		= new TrophyTagClickListener(this);

	/** Dismiss listener for the trophy popup	 */		View.OnClickListener trophyDismissListener		= new DialogDismissClickListener(this);

    /**
     * Attached in onCreate to inventoryLayout, so a tap on the inventory row goes to
     * TrophyWindowClickListener.
     */
    private View.OnClickListener trophyListener			= new TrophyWindowClickListener(this);

    // Listener'ы для стрелок прокрутки аккаунтов
    /**  Listener for prev hero button.         */  private View.OnClickListener godArrowLeftListener	= new PreviousHeroClickListener(this);
    /**  Listener for next hero button.         */	private View.OnClickListener	godArrowRightListener	= new NextHeroClickListener(this);
    
	/**
	 * Parse the integer string. Return 0 if the string is empty or invalid. 
	 */
	private static int parseIntOrZero(String val) {
		if (val != "") 
			try {
				// Any text that is not a decimal integer makes parseInt throw
				// NumberFormatException, which is caught so the method returns 0; for example, "2"
				// gives 2 and "abc" gives 0. A null argument also ends in that exception and
				// yields 0.
				return Integer.parseInt(val);
			} catch (NumberFormatException e) {
				//	ignore					
			}
		return 0;
	}

	/**
	 * Puts the image first and the text after it in a new LinearLayout with the default horizontal
	 * orientation, giving the image 5 pixels of right padding. publishHero uses it for trophies
	 * that have an icon and then attaches the tag, listener and background to the row instead of
	 * the bare TextView.
	 */
	private LinearLayout buildIconRow(int resourceID, TextView tText) {
		LinearLayout myLayout = new LinearLayout(this);
		ImageView myImage = new ImageView(this);
		myImage.setImageResource(resourceID);
		myLayout.addView(myImage);
		myImage.setPadding(0, 0, 5, 0);
		myLayout.addView(tText);
		return myLayout;
	}

	/**
	 * Recursively rescale all fonts or images
	 * withing the view specified
	 * @param context
	 * @param root
	 */
	private void applyTextScale(Context context, View root) {
		// Every exception is swallowed, so a failure in one view leaves that view unscaled.
		// Because each recursive call has its own try block, the siblings are still processed.
		try {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			float currentDensity = displayMetrics.scaledDensity;
			// ViewGroups are only walked and never resized themselves; only their TextView and
			// ImageView leaves change.
			if (root instanceof ViewGroup) { // recurse
				ViewGroup parent = (ViewGroup) root;
				for (int i = 0; i < parent.getChildCount(); ++i)
					applyTextScale(context, parent.getChildAt(i));
			} else if (root instanceof TextView) { // base case
				((TextView) root).setTextSize(fontSize);
			} else if (root instanceof ImageView) {
				// Resize images also
				ImageView cImage = (ImageView) root;
				// Image height is the scaled density times graphicsSize; for example, a density of
				// 2.0 and a graphicsSize of 15 set the height to 30 pixels. A view without layout
				// params throws here and is skipped by the catch below.
				cImage.getLayoutParams().height = (int) (currentDensity * graphicsSize);
			}
		} catch (Exception e) {
		}
	}

	/** 
	 * Handles the notification intent.
	 */
	private void handleNotificationIntent(Intent intent) {
		
		// Both extras are looked up under keys built by PhraseCache.makeFullName from resource
		// postfixes, so the sender of the intent must use the same construction.
		int pos;
		String godNameKey = PhraseCache.makeFullName(this, getString(R.string.GOD_NAME_POSTFIX));
		String fromNotificationKey = PhraseCache.makeFullName(this, getString(R.string.FROM_NOTIFICATION_POSTFIX));
		
		boolean fromNotification = intent.getBooleanExtra(fromNotificationKey, false);
		// Removing the extras once they are read keeps a later onResume, which handles getIntent()
		// again, from re-selecting the same hero.
		intent.removeExtra(fromNotificationKey);
		if (fromNotification) {
			String godNameNotify = intent.getStringExtra(godNameKey);
			intent.removeExtra(godNameKey);
			// Select the appropriate hero
			currentHero = allHeroes.getByName(godNameNotify);
			if (currentHero == null) {
				// We do not have this god in the pack. Something's wrong.
				// check if it is at least in prefs
				currentHero = new Hero();
				currentHero.setGodName(godNameNotify);
				allHeroes.addHero(currentHero);
				publishHero(currentHero);
				// This may happen when AllGodsPack is reset. We should change the Preferences
			    String[] tmpList2 = HeroPack.wrapInArray(PhraseCache.getGodName(getBaseContext()));
				boolean founded = false;
				String tmpStr = "";
				for (pos = 0; pos <= 0; pos++) {
					tmpStr = tmpList2[pos];
					// The match is case-insensitive and also accepts the stored name prefixed by a
					// single "@" or "!". Pattern.quote keeps regex characters in the god name from
					// being treated as a pattern.
					if (tmpStr.toLowerCase().equals(godNameNotify.toLowerCase())
						|| tmpStr.toLowerCase().matches("[@!]" + Pattern.quote(godNameNotify.toLowerCase()))) {
						founded = true;  // запись нашлась в списке
						Log.w("GodAlertActivity.notification", "God " + godNameNotify + " found in shared prefs but not in AllHeroes. odd...");
					}
				}
				// When the preference does not list the god, it is rewritten from the pack's own
				// pack string, which now includes the placeholder hero, and prefGodName follows
				// that string.
				if (! founded) {
					prefGodName = allHeroes.toPackString();
					PhraseCache.setGodName(getBaseContext(), prefGodName);
					
					Log.d("GodAlertActivity.notification", "Shared prefs adjusted: " + prefGodName);
				}
			}
		}
	}


	private void setChildrenTouchListener(View parent)  {
		// Only the direct children of the view get a listener, each its own TouchForwardListener,
		// and each is made clickable. The parent must be a ViewGroup or the cast throws.
		for (int i=0; i < ((ViewGroup) parent).getChildCount(); i++) {
			 View y = ((ViewGroup) parent).getChildAt(i);
			     y.setClickable(true);
			     y.setOnTouchListener(new TouchForwardListener(this));
		}		
	}
	
	// Scales the "thumb" of the seekBar
	private void setThumbImage(SeekBar pBar, Drawable thumbImage) {
		// The thumb is resized to iconSize times the scaled density in width, and its height keeps
		// the source aspect ratio. For example, an iconSize of 19.2, a density of 2 and a 40x60
		// source give an aspect of 1.5 and a 38x57 bitmap. The drawable must be a BitmapDrawable
		// or the cast throws.
		float scaleFactor =getResources().getDisplayMetrics().scaledDensity;
		float aspectRatio = (float)thumbImage.getIntrinsicHeight() / thumbImage.getIntrinsicWidth();
		Bitmap sBitmap = ((BitmapDrawable)thumbImage).getBitmap();
		BitmapDrawable scaled=new BitmapDrawable(this.getResources(),
				Bitmap.createScaledBitmap(
						sBitmap, 
						(int)(iconSize*scaleFactor),
						(int)(scaleFactor*iconSize*aspectRatio), true));
		// The new drawable's bounds are set to the scaled bitmap's size before it is passed to the
		// seek bar.
		scaled.setBounds(new Rect(0,0,scaled.getIntrinsicWidth(),scaled.getIntrinsicHeight()));
		pBar.setThumb(scaled);
	}
	
	// Загрузка картинок для дуэлей
	private void loadWalkingDrawables() {
		// Called from onResume and from the restore path of onCreate, always before publishHero
		// uses the WALK_* icons.
		SharedPreferences Prefs					= PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Проверяем, какое направление движения выбрано в настройках.
		// Затем загружаем изображения в соответствии с тем направлением.
		if (Prefs.getBoolean(getString(R.string.PREF_DIRECTION), false)) {
			// Inverted
			WALK_FORWARD = getResources().getDrawable(R.drawable.walking_right);
			WALK_BACK = getResources().getDrawable(R.drawable.walking_left);
			walkReversed = true;
		} else {
			WALK_FORWARD = getResources().getDrawable(R.drawable.walking_left);
			WALK_BACK = getResources().getDrawable(R.drawable.walking_right);
			walkReversed = false;
		}
		// Stays false on later calls, so the direction-independent icons, their bounds and
		// WALK_DUEL_ICONS are set up only once per activity instance.
		boolean needReloading = false;
		// Duel & trader templates are not dependent on the movement direction
		if (WALK_STILL == null) {
			WALK_STILL = getResources().getDrawable(R.drawable.walking_still);
			WALK_SLEEP = getResources().getDrawable(R.drawable.walking_sleep);
			WALK_DUEL_TRAINING = getResources().getDrawable(
					R.drawable.walking_fight_training);
			WALK_DUEL_FIGHT = getResources().getDrawable(
					R.drawable.walking_fight_hero);
			WALK_DUEL_BOSS = getResources().getDrawable(
					R.drawable.walking_fight_monster);
			WALK_DUEL_REID = getResources().getDrawable(
					R.drawable.walking_fight_reid);
			WALK_DUEL_DUNGEON = getResources().getDrawable(
					R.drawable.walking_fight_dungeon);
			WALK_DUEL = getResources().getDrawable(
					R.drawable.walking_fight);
			WALK_TRADER = getResources().getDrawable(
					R.drawable.walking_shopping);
			WALK_DEAD = getResources().getDrawable(
					R.drawable.skull3);
			WALK_DUEL_MULTI = getResources().getDrawable(
					R.drawable.walking_fight_multi);
			needReloading = true;
		}
		// Bounds for the two direction icons are reset on every call because those drawables may
		// have just been replaced.
		WALK_FORWARD.setBounds(new Rect(0, 0, WALK_FORWARD
				.getIntrinsicWidth(), WALK_FORWARD.getIntrinsicHeight()));
		WALK_BACK.setBounds(new Rect(0, 0, WALK_BACK
				.getIntrinsicWidth(), WALK_BACK.getIntrinsicHeight()));
		if (needReloading) {
				WALK_STILL.setBounds(new Rect(0, 0, WALK_STILL
						.getIntrinsicWidth(), WALK_STILL.getIntrinsicHeight()));
				WALK_SLEEP.setBounds(new Rect(0, 0, WALK_SLEEP
						.getIntrinsicWidth(), WALK_SLEEP.getIntrinsicHeight()));
				WALK_DUEL_TRAINING.setBounds(new Rect(0, 0, WALK_DUEL_TRAINING
						.getIntrinsicWidth(),
						WALK_DUEL_TRAINING.getIntrinsicHeight()));
				WALK_DUEL_FIGHT.setBounds(new Rect(0, 0, WALK_DUEL_FIGHT
						.getIntrinsicWidth(),
						WALK_DUEL_FIGHT.getIntrinsicHeight()));
				WALK_DUEL_BOSS.setBounds(new Rect(0, 0, WALK_DUEL_BOSS
						.getIntrinsicWidth(), WALK_DUEL_BOSS
						.getIntrinsicHeight()));
				WALK_DUEL_REID.setBounds(new Rect(0, 0, WALK_DUEL_REID
						.getIntrinsicWidth(), WALK_DUEL_REID
						.getIntrinsicHeight()));
				WALK_DUEL_DUNGEON.setBounds(new Rect(0, 0, WALK_DUEL_DUNGEON
						.getIntrinsicWidth(), WALK_DUEL_DUNGEON
						.getIntrinsicHeight()));
				WALK_DUEL.setBounds(new Rect(0, 0, WALK_DUEL
						.getIntrinsicWidth(), WALK_DUEL
						.getIntrinsicHeight()));
				WALK_TRADER.setBounds(new Rect(0, 0, WALK_TRADER
						.getIntrinsicWidth(), WALK_TRADER
						.getIntrinsicHeight()));
				WALK_DEAD.setBounds(new Rect(0, 0, WALK_DEAD
						.getIntrinsicWidth(), WALK_DEAD
						.getIntrinsicHeight()));
				WALK_DUEL_MULTI.setBounds(new Rect(0, 0, WALK_DUEL_MULTI
						.getIntrinsicWidth(), WALK_DUEL_MULTI
						.getIntrinsicHeight()));
					
				// Array order is significant: publishHero uses getDuelIconIndex as the index, and
				// index 0, the generic duel icon, is the fallback when that index is too large.
				WALK_DUEL_ICONS = new Drawable[] { WALK_DUEL, WALK_DUEL_FIGHT, WALK_DUEL_TRAINING, WALK_DUEL_BOSS, WALK_DUEL_REID,  
						WALK_DUEL_DUNGEON, WALK_DUEL_MULTI };
				walkDuelMax =  WALK_DUEL_ICONS.length - 1;
			}
	}

	/**
	 * Shows the trophy popup and attaches the dismiss listener to its button.
	 */
	final void showTrophyWindow() {
		// A failure to show the popup is only logged, and the dismiss button's listener is still
		// attached afterwards.
		try {
			trophyWindow.showAtLocation(trophyPop, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			Log.d("GodAlertActivity", "PopUpTrophies: " + e.toString());
		}
		trophyPop.findViewById(R.id.TrophyDismissButton).setOnClickListener(trophyDismissListener);
	}

	/** Displays cool down dialog in a confirmation dialog component.
	 */
	final void showCoolDownDialog() {
        // A fresh dialog view is inflated each time, so the edits of an earlier, cancelled dialog
        // do not carry over.
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	coolDownView = inflater.inflate(R.layout.cooldown_layout, null);
    	coolDownList = (LinearLayout) coolDownView.findViewById(R.id.CoolDownList);
    	TextView tmp =  (TextView) coolDownView.findViewById(R.id.CoolDownIntro);
    	tmp.setText(getString(R.string.CD_Dialog));

    	SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    ToggleButton coolDownOpt = (ToggleButton) coolDownView.findViewById(R.id.CoolDownShowTimer);
	    coolDownOpt.setChecked(Prefs.getBoolean(getString(R.string.CoolDownShowTimer), false));
		
	    int pos = 0, time, timeLeft, timeMax;
	    String timeStr, itemID;
	    View tView;
	    Button btn1, btn2, btn3, btn4;
	    TextView tv1, tv2;
	    coolDownList.removeAllViews();

		Log.d("GodAlertActivity", "COOLDOWN: Building duels list for " + currentHero.getGodName());
		int duelMax = PhraseCache.countPhraseSetsById(this, R.string.GP_DUELS);
		View.OnClickListener counterStep = new CounterStepClickListener(this);
		for (pos=0; pos < duelMax; pos++) {
			// Only duel types whose notify setting is greater than zero get a row, and pos, the
			// duel type's index, is stored in each row.
			if (PhraseCache.getDuelNumber(this, pos, R.string.GP_DUELS_CD_NOTIFY) > 0) {
				tView = inflater.inflate(R.layout.cooldown_item, null);
				tv1 = (TextView) tView.findViewById(R.id.CoolDownType);
				tv2 = (TextView) tView.findViewById(R.id.CoolDownTime);
				tv1.setText(PhraseCache.getPhraseValue(this, R.string.GP_DUELS, pos, R.string.GP_DUELS_NAME));
				itemID = PhraseCache.getPhraseValue(this, R.string.GP_DUELS, pos, R.string.GP_DUELS_ID);
				// A negative value from getMinutesSinceDuel leads to a time left of 0. Otherwise
				// the remaining time is the cooldown minus the elapsed minutes, floored at 0; for
				// example, a cooldown of 120 and 45 elapsed minutes give 75, while 200 elapsed
				// minutes give 0.
				time = currentHero.getMinutesSinceDuel(this,itemID);
				timeMax = Hero.parseIntSafe(PhraseCache.getPhraseValue(this, R.string.GP_DUELS, pos, R.string.GP_DUELS_COOLDOWN));
				if (time >=0){ 
					timeLeft =  timeMax - time;
					if (timeLeft < 0) timeLeft = 0;
					if (timeLeft > timeMax) timeLeft = timeMax;
				} else {
					timeLeft = 0;
				}
				timeStr = formatCoolDown(timeLeft);
				tv2.setText(timeStr);
				btn1 = (Button) tView.findViewById(R.id.CoolDownHourPlus);
				btn2 = (Button) tView.findViewById(R.id.CoolDownHourMinus);	
				btn3 = (Button) tView.findViewById(R.id.CoolDownMinutePlus);
				btn4 = (Button) tView.findViewById(R.id.CoolDownMinuteMinus);
		
				// Set initial buttons' states
				tv2.setTag(R.string.CD_KEY_DATA, ""+ timeLeft);
				tv2.setTag(R.string.CD_KEY_INDEX, "" + pos);
				tv2.setTag(R.string.CD_KEY_DIRTY, "0"); // Flag signalling that this field has been changed
				tv2.setTag(R.string.CD_KEY_MAX, String.valueOf(timeMax));
				tv2.setTag(R.string.CD_KEY_ID, itemID);
				// Every button points to the same time view and carries a step in minutes: plus or
				// minus 60 for the hour buttons and plus or minus 1 for the minute buttons. One
				// shared CounterStepClickListener serves all of them.
				btn1.setTag(R.string.CD_KEY_TIME, tv2);
				btn2.setTag(R.string.CD_KEY_TIME, tv2);
				btn3.setTag(R.string.CD_KEY_TIME, tv2);
				btn4.setTag(R.string.CD_KEY_TIME, tv2);
				btn1.setTag(R.string.CD_KEY_DELTA, "60");
				btn2.setTag(R.string.CD_KEY_DELTA, "-60");
				btn3.setTag(R.string.CD_KEY_DELTA, "1");
				btn4.setTag(R.string.CD_KEY_DELTA, "-1");
				
				btn1.setOnClickListener(counterStep);
				btn2.setOnClickListener(counterStep);	
				btn3.setOnClickListener(counterStep);
				btn4.setOnClickListener(counterStep);
				coolDownList.addView(tView);
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.CD_DialogTitle));
		// The save button's SaveCoolDownsListener and the cancel button's DismissOnlyListener both
		// receive this activity.
		builder.setPositiveButton(R.string.SaveButtonText, new SaveCoolDownsListener(this));
		builder.setNegativeButton(R.string.CancelButton, new DismissOnlyListener(this));
		builder.setView(coolDownView);
		builder.show();
	}

	/**
	 * Stores the cool down values changed in the cool down dialog
	 * and the timer display option, then shows the current hero again.
	 */
	final void saveCoolDowns() {
		// Rows whose dirty tag is still "0" are skipped, so only edited cooldowns overwrite the
		// stored duel time.
		for (int pos = 0; pos < coolDownList.getChildCount(); pos++) {
			TextView tv = (TextView) coolDownList.getChildAt(pos).findViewById(R.id.CoolDownTime);
			if (!((String) tv.getTag(R.string.CD_KEY_DIRTY)).equals("0")) {
				int timeMax = Hero.parseIntSafe((String) tv.getTag(R.string.CD_KEY_MAX));
				int timeLeft = Hero.parseIntSafe((String) tv.getTag(R.string.CD_KEY_DATA));
				String itemID = (String) tv.getTag(R.string.CD_KEY_ID);
				long timeNow = System.currentTimeMillis();
				// The time left is turned back into the moment of the last duel: now minus
				// (maximum minus left) minutes. For example, a maximum of 120 and 30 minutes left
				// put the duel 90 minutes, or 5,400,000 ms, in the past. The 60L factor makes the
				// multiplication run in long.
				long lastDuel = timeNow - (timeMax - timeLeft) * 60L * 1000L;
				Log.d("GodAlertActivity", "COOLDOWN: MAX=" + timeMax + "  CD=" + timeLeft + "  ID=" + itemID
						+ "  NOW=" + timeNow + "  NewEnd=" + lastDuel);
				Log.d("GodAlertActivity", "COOLDOWN: Lastduel for " + currentHero.getGodName() + " and ID=" + itemID
						+ " being set to " + lastDuel);
				currentHero.saveDuelTime(this, itemID, lastDuel);
			}
		}
		// The timer toggle is saved with commit, which writes synchronously, before the hero is
		// republished, so publishHero reads the new setting when it decides whether to draw the
		// cooldown list.
		SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		prefEdit.putBoolean(getString(R.string.CoolDownShowTimer),
				((ToggleButton) coolDownView.findViewById(R.id.CoolDownShowTimer)).isChecked());
		prefEdit.commit();
		publishHero(currentHero);
	}

	// Отправка фразы

	/**
	 * Confirm and Send selected text to appropriate URL.
	 * @param type One of two: 'monsters' or 'traders'
	 * @param where Message [phrase] to send
	 */
	private void confirmSubmitPhrase(String type, String where) {
		
		// For any type other than "monsters" or "traders", the dialog's message stays empty. The
		// confirm listener receives both the type and the phrase to send.
		String header = "";
		if (type.equals("monsters")) {
			header = getText(R.string.SubmitPhraseConfirmMonster) + where;
		} else if (type.equals("traders")) {
			header = getText(R.string.SubmitPhraseConfirmTrader) + where;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(header);
		builder.setPositiveButton(R.string.SubmitPhraseConfirm, new GodConfirmListener(this, type, where));
		builder.setNegativeButton(R.string.SubmitPhraseCancel, new CancelListener(this));
		builder.show();				
	}

	/**
	 * Opens the settings screen, as the options menu's settings item does.
	 */
	static void openSettings(GodAlertActivity activity) {
		// Static and given the activity explicitly, so a listener holding a reference to the
		// activity can open the same Preferences screen as the settings menu item.
		activity.startActivity(new Intent(activity.getBaseContext(), Preferences.class));
	}

	/**
	 * Show previous hero in AllHeroes list.
	 */
	final void showPreviousHero() {
		// A null result from the pack leaves the current hero and the screen unchanged.
		Hero c = allHeroes.getPrevious(currentHero);
		if (c != null) {
			currentHero=c;
			publishHero(c);
		}			
	}
	
	/**
	 * Show next hero in AllHeroes list.
	 */
	final void showNextHero() {
		Hero c= allHeroes.getNext(currentHero);
		if (c != null) {
			currentHero=c;
			publishHero(c);
		}			
	}

	/** Synchronizes Activity with shared preferences (keeps account list syncronized)
	 *  and reloads the heroes package when the god names have changed.
	 */
	private void syncHeroFromPrefs() {
		// On the first call, prefGodName is null, so the pack is created if needed and loaded from
		// the preference. Later calls reload the pack only when the stored god-name string has
		// changed.
		String currentName = PhraseCache.getGodName(getBaseContext());
		if (prefGodName == null) {
			prefGodName = currentName;
			if (allHeroes == null) allHeroes = new HeroPack(); 
			allHeroes.loadPack(currentName);
		}
		if (! prefGodName.equals(currentName)) {
			prefGodName = currentName;
			allHeroes.loadPack(currentName);
		}
		
		// Sync current hero
		if (currentHero != null) currentHero=allHeroes.getByName(currentHero.getGodName());
		if (currentHero == null) currentHero = allHeroes.selectFirst();

		// Every sync also reschedules the update alarm, which returns early when a timely alarm is
		// already pending.
		scheduleUpdateAlarm();
	}
	
	/**
	 * Cancel all notifications and alerts through NotificationManager
	 */
	private void cancelNotifications() {
	    // Cancels all notifications posted by this application.
	    final NotificationManager mgr=(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
	    mgr.cancelAll();
	}

	/** Clears the map hero data. */
	final void clearMapHero() {
		mapHero = null;
	}
	
	/** The listener that assigns onClick() to Refresh button
	 * 
	 * @param v - not used
	 */
	public void RefreshHero(View v) {
		// Public and taking a View, the signature a layout's onClick attribute needs. It does the
		// same as the refresh menu item: it shows the spinner and starts a CacheRefreshTask.
		updateSpinner.setVisibility(View.VISIBLE);
		new CacheRefreshTask(this).execute();
	}
	
	/**
	 * Negative minutes mean the cooldown is over and return the "available" text. Otherwise the
	 * minutes are split into days, hours and minutes; days and hours are dropped when zero, while
	 * minutes always appear. For example, 1505 gives 1 day (1440), then 1 hour from the remaining
	 * 65, then 5 minutes; 60 gives 1 hour and 0 minutes.
	 */
	final String formatCoolDown(int minutes) {
		String retStr="";
		if (minutes < 0) { return getString(R.string.CD_Available); }
		int days=(int) Math.floor(minutes/(24*60.0));
		int hours=(int) Math.floor((minutes-days*24*60)/60.0);
		int rawMinutes=minutes-days*24*60-hours*60;
		int mins=(int) (rawMinutes%60.0);
		String sp="";
		if (days>0) {
			retStr=retStr+days+getString(R.string.AbbrDay);
			sp=" "; 
		};
		if (hours>0) {
			retStr=retStr+sp+hours+getString(R.string.AbbrHour);
			sp=" "; 
		};
		retStr=retStr+sp+mins+getString(R.string.AbbrMinute);
		return retStr;
	}
	
	/**
	 * Schedules or cancels the update alarm and stores the next worry time.
	 */
	public final void scheduleUpdateAlarm() {
		// The worry time is the moment by which the background service should have updated. This
		// method decides whether an alarm is still due and rewrites that time accordingly.
		long worryTime=0, timeNow;
		int updInterval;
		boolean showError;
		
		// The whole read-decide-write sequence on the worry time runs while holding
		// PhraseCache.lock, so other code that takes the same lock cannot interleave its own
		// preference updates.
		synchronized (PhraseCache.lock) {
			SharedPreferences	Prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			boolean notify		= Prefs.getBoolean(getString(R.string.PREF_NOTIFICATION_MASTER), false);
			
			try {
				worryTime		= Prefs.getLong(getString(R.string.PREF_WORRY_TIME), 0);
			} catch (Exception e) {
				Log.w("GodAlertActivity", "WorryTime Read: " + e.toString());
				worryTime		= 0;
			}
			// The service interval is in minutes and defaults to "2"; a value that does not parse
			// becomes 0.
			updInterval=parseIntOrZero(Prefs.getString(getString(R.string.PREF_REFRESH_RATE_SVC), "2"));
			timeNow		= System.currentTimeMillis();
			
			// There are three cases: paused or notifications off means cancel; a future worry time
			// may mean the alarm is already pending; otherwise the service is overdue, or a reset
			// was requested, and a new alarm is scheduled.
			if (updatesPaused || !notify) {
				showError = false;
			} else if (timeNow <= worryTime && !RESET_WORRY) {
				Log.i("GodAlertActivity", "Worry next in: " + ((worryTime - timeNow)/1000) + " sec");
				long secondsLeft = (worryTime - timeNow)/1000;
				// The method returns without changes when the remaining time, minus 10 seconds,
				// fits in the interval plus one minute. With an interval of 2, the limit is 180 s:
				// 150 s left gives 140, so nothing happens, while 400 s left cancels the
				// notifications and resets the alarm.
				if (secondsLeft - 10 <= (updInterval+1)*60) return; // Already scheduled, not to worry
				Log.i("GodAlertActivity", "Next update in " + secondsLeft + ", but updInterval=" + (updInterval*60)+"... resetting alarm");
				cancelNotifications();
				showError = true;
			} else {
				RESET_WORRY = false;
				Log.i("GodAlertActivity", "Service have not updated for " + ((timeNow - worryTime)/1000) + " seconds longer than needed");
				showError = true;
			}
					
			// Here, intent has to be to GodAlarm!
			Intent intent = new Intent(this, GodAlarm.class);
			Bundle mBundle = new Bundle();
			// The pack is marked as changed and its notifications are serialized before the pack
			// is put into the bundle, so the alarm receives their current state.
			allHeroes.markChanged();
			allHeroes.serializeNotifications();
			mBundle.putSerializable(PhraseCache.getAllHeroesKey(this), allHeroes);
			intent.putExtras(mBundle);
			
			// FLAG_CANCEL_CURRENT replaces any pending broadcast with the same request code, so
			// the alarm always carries the freshly serialized pack. The same intent is what
			// am.cancel matches below.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, R.id.ALARM_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			Calendar cal= Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// A scheduled alarm fires 10 seconds after now, not after the full interval.
			cal.add(Calendar.SECOND, 10);
			AlarmManager am=(AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
			SharedPreferences.Editor prefEdit = Prefs.edit();
			Long schedTime = 0L;
			// The next worry time is now plus the interval plus one minute; an interval of 2 gives
			// 180,000 ms. In the cancel case 0 is stored, so the next call falls into the overdue
			// branch.
			if (!(updatesPaused || !showError)) {
				schedTime = timeNow + (updInterval+1)*60*1000;
			}
			prefEdit.putLong(getString(R.string.PREF_WORRY_TIME), schedTime);
			prefEdit.commit();

			// The cancel path removes the alert notification and every other notification of the
			// application, then cancels the pending alarm.
			if (updatesPaused || !showError) {
				NotificationManager	mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			    mNotificationManager.cancel(NOTIFICATION_ALERT_ID);
			    cancelNotifications();
				am.cancel(pendingIntent);			
			} else {
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
			}
		} // sync lock END
	}

	/**
	 *  Shows the hero on screen. If the hero is locked, a placeholder hero
	 *  with the "refreshing" status is shown instead.
	 */
	public final void publishHero(Hero info) {
		// tryLock never blocks the UI thread. If another thread holds the hero's lock, the loop
		// swaps in a placeholder Hero with only the god name and a grey "refreshing" status, then
		// tries again with that placeholder's lock.
		Hero info2 = null;
		boolean waiting = true;
		while (waiting) {
			Lock lock=info.heroLock;
			Log.d("GodAlertActivity", "Publish: Attempting non-blocking lock for " + info.getGodName());
			if (lock.tryLock()) {
				try {
					SharedPreferences Prefs					= PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					Log.d("GodAlertActivity", "Publish: Lock obtained for " + info.getGodName());
					String tmpStr;
					godAndHeroTag.setText(info.getGodName() + " " + getString(R.string.AndString) + " " + info.getHeroName());
			        godName.setText(info.getGodName());
			        notificationOnIcon.setVisibility(View.GONE);
			        notificationOffIcon.setVisibility(View.GONE);
			        notificationDuelIcon.setVisibility(View.GONE);
			        
			        heroName.setText(info.getHeroName());
			        
			        // Only the exact gender string "female" selects the heroine label; any other
			        // value gets the hero label.
			        if (info.getGender().equals("female")) {
			        	heroNameTag.setText(getString(R.string.HeroineName));
			        }
			        else {
			        	heroNameTag.setText(getString(R.string.HeroName));
			        }
			        
				
			        // The health ratio selects the bar: below 0.30 is red, below 0.70 is yellow,
			        // anything else is green. For example, 45 of 150 is exactly 0.30 and shows
			        // yellow. With a maximum of 0, the float division gives NaN or Infinity, both
			        // comparisons fail, and green is used.
			        float healthPercent = (float)info.getIntHealth() / (float) info.getMaxHealth();
			        if (healthPercent < .30F) {
			        	healthBar=healthRed;
			        	healthRed.setVisibility(View.VISIBLE);
			        	healthYellow.setVisibility(View.GONE);
			        	healthGreen.setVisibility(View.GONE);
			        } else if (healthPercent < .70F) {
			        	healthBar=healthYellow;
			        	healthRed.setVisibility(View.GONE);
			        	healthYellow.setVisibility(View.VISIBLE);
			        	healthGreen.setVisibility(View.GONE);
			        } else {
			        	healthBar=healthGreen;
			        	healthRed.setVisibility(View.GONE);
			        	healthYellow.setVisibility(View.GONE);
			        	healthGreen.setVisibility(View.VISIBLE);
			        }
			        
			        
			        healthBar.setMax(info.getMaxHealth());
			        healthBar.setProgress(info.getIntHealth());
					tmpStr = new StringBuilder().append("Set Health meter to ").append(
							info.getIntHealth()).append("/").append(info.getMaxHealth()).toString();
					Log.v("GodAlertActivity", tmpStr);						
			        
			        healthNum.setText(info.getHealthTag());
			        heroStatus.setText(info.getStatus());
			        
			        // Default status color
			        int sColor=info.getStatusColor();
			        // A status colour of 0 means none was set, and the black colour resource is
			        // used in its place.
			        if (sColor == 0) sColor = R.color.BLACK;
			        heroStatus.setBackgroundResource(sColor);
			        
			        String levelString = "";
			        String heroLevel = String.valueOf(info.getLevel());
			        levelString = heroLevel;
			        // The level percentage is appended only for heroes with full info; for
			        // example, level 20 at 45% shows "20 (45%)".
			        if(info.isFullInfo()) levelString = levelString + " (" + info.getLevelProgress() + "%)";
			        
			        
			        levelNum.setText(levelString);
			        levelBar.setProgress(info.getLevelProgress());
			        
			        String levelTraderString = "" + info.getTraderLevel() + "";
			        traderLevelNum.setText(levelTraderString);
			        
			        inventoryText.setText(info.getInventoryText());
			        inventoryBar.setMax(info.getMaxInventory());
			        // The inventory bar uses two layers: the primary progress is the bold-item
			        // count and the secondary progress is the total inventory count.
			        inventoryBar.setProgress(info.getBoldInventory());
			        inventoryBar.setSecondaryProgress(info.getInventory());
			         
			        guildName.setText(info.getGuildName());
			        guildPosition.setText(info.getGuildPosition());
			        goldApprox.setText(info.getGoldApprox());

			        mottoText.setText(info.getMotto());
			        alignmentText.setText(info.getAlignment());
			        questProgressBar.setProgress(info.getQuestProgress());
			        questProgressText.setText(info.getQuestProgressText());
			        questText.setText(info.getQuest());
			        questText.setGravity(Gravity.CENTER_HORIZONTAL);
			        godPowerText.setText(info.getGodPowerText());
			        godPowerBar.setMax(info.getMaxGodPower());
			        godPowerBar.setProgress(info.getGodPower());
			        
			        localeTag.setText(info.getLocaleTag());
			        localeDetails.setText(info.getLocaleDetails());
			        bricksTag.setText(info.getBricksTag());
			        bricksValue.setText(info.getBricksValue());
			        arenaText.setText(info.getArenaText());
			        // The beasts row depends on the ark flag, the savings and wood rows depend on
			        // the temple flag, and completed savings switch the savings text and show the
			        // trader level row.
			        if (info.isArkComplete()) {
			        	beastsLayout.setVisibility(View.VISIBLE);
			        } else {
			        	beastsLayout.setVisibility(View.GONE);
			        }
			        beastsText.setText(info.getBeastsText());
			        // Сбережения
			        if (info.isTempleComplete()) {
			        	savingsLayout.setVisibility(View.VISIBLE);
			        }
			        else {
			        	savingsLayout.setVisibility(View.GONE);
			        }
			        if (info.isSavingsComplete()) {
			        	savingsText.setText(info.getSavingsCompleteText());
			        	traderLevelLayout.setVisibility(View.VISIBLE);
			        } else {
			        	savingsText.setText(info.getSavingsText());
			        	traderLevelLayout.setVisibility(View.GONE);
			        }
			        // Дрова

			        woodTag.setText(info.getWoodTag());
			        woodValue.setText(info.getWoodValue());
			        if (info.isTempleComplete()){
			        	woodLayout.setVisibility(View.VISIBLE);        	
			        } else {
			        	woodLayout.setVisibility(View.GONE);			        	
			        }

			    	// Update pet information
			    	if (info.getPetName().equals("")) {
			    		petLayout.setVisibility(View.GONE);
			    	} else {
			    		petLayout.setVisibility(View.VISIBLE);
			    	}
			    	if(info.isPetWounded()){
				    	petStatusLayout.setVisibility(View.VISIBLE);	
			    	} else {
			    		petStatusLayout.setVisibility(View.GONE);		    		
			    	}			    
				    if (info.getPetLevel()>0) {
			    		petLevelLayout.setVisibility(View.VISIBLE);
			    	} else {
			    		petLevelLayout.setVisibility(View.GONE);
			    	}
			        petNameText.setText(info.getPetName());
			        petClassText.setText(info.getPetClass());
			        petLevelText.setText(new StringBuilder().append(info.getPetLevel()).toString());

			        lastDiaryRecord.setText(info.getLastRecord());
			        // The trophy list is emptied on every publish but refilled only in the
			        // full-info branch when a trophy list exists, so other heroes leave it empty.
			        trophyLayout.removeAllViews();
			        lastUpdateText.setText(info.getLastUpdate());
			        if (info.getAuraText().equals("")) {
			        	auraLayout.setVisibility(View.GONE);
			        } else {
			        	auraText.setText(info.getAuraText());
			        	auraLayout.setVisibility(View.VISIBLE);
			        }
		        
			        int currentIndex;
			        // The left arrow is shown when the current index is above 0. The right arrow
			        // is shown when the index is below size minus one and not negative; with 3
			        // heroes, index 2 hides it. A hero not found in the pack, index -1, hides both
			        // arrows.
			        int highIndex = allHeroes.size();
			        
			        currentIndex = allHeroes.indexOf(currentHero.getGodName());
			        if(currentIndex > 0){
			        	godArrowLeft.setVisibility(View.VISIBLE);
			        }
			        else{
			        	godArrowLeft.setVisibility(View.INVISIBLE);
			        }
			        
	    			if(currentIndex < (--highIndex) && currentIndex >= 0){
			        	godArrowRight.setVisibility(View.VISIBLE);
			        }
			        else{
			        	godArrowRight.setVisibility(View.INVISIBLE);
			        }
	    			// By default the journal starts at the last entry and steps backwards. With
	    			// the direction preference on, it starts at the fourth entry from the end, or
	    			// at the first entry if there are fewer, and steps forwards. For six entries,
	    			// that shows indexes 5,4,3,2 or 2,3,4,5.
	    			if (Prefs.getBoolean(getString(R.string.PREF_SHOW_JOURNAL), false)) {
	    				String[] tmpList = info.getJournalEntries(this);
	    				int start1 = 0;
	    				if (tmpList != null) {
	    						start1 = tmpList.length - 1;
	    				}
	    				int i = 0;
	    				boolean finished = true;
	    				int dir = -1;
	    				if (Prefs.getBoolean(getString(R.string.PREF_JOURNAL_DIRECTION), false)) {
	    					dir = 1;
	    					// Start at the last JOURNAL_SIZE entries, or at the first one if there are fewer
	    					start1 = (tmpList != null) ? Math.max(0, tmpList.length - JOURNAL_SIZE) : start1;
	    				}
	    				while (i < JOURNAL_SIZE) {
	    					finished = true;
	    					// Rows past the end of the entries, or all rows when there are no
	    					// entries, are hidden rather than left with old text.
	    					if (tmpList != null && start1 < tmpList.length && start1 >= 0) {
	    						journalList[i].setVisibility(View.VISIBLE);
				    			journalList[i].setText(tmpList[start1]);
				    			start1 += dir;
				    			finished = false;
	    					}
	    					if (finished) {
	    						journalList[i].setVisibility(View.GONE);
	    					}
	    					i++;	
	    				}
	    				journalLayout.setVisibility(View.VISIBLE);
	    			} else {
	    				journalLayout.setVisibility(View.GONE);
	    			}
	    			
	    			
				// Detailed sections, the cooldown panel, the walking bar and the trophies are
				// handled only for heroes with full info; otherwise the detailed sections are
				// hidden.
				if (info.isFullInfo()) {
						godPowerLayout.setVisibility(View.VISIBLE);
						healthLayout.setVisibility(View.VISIBLE);
						inventoryLayout.setVisibility(View.VISIBLE);
						questProgressBar.setVisibility(View.VISIBLE);
						questProgressText.setVisibility(View.VISIBLE);
						localeLayout.setVisibility(View.VISIBLE);
						levelBar.setVisibility(View.VISIBLE);
						diaryLayout.setVisibility(View.VISIBLE);
					
						if (info.hasInventoryFlag()) {
							String localizedString = info.getGenderedString(
									R.string.HeroPocketsTagM,
									R.string.HeroPocketsTagF, this);
							heroPocketsTag.setText(localizedString);
						} else {
							String localizedString = info.getGenderedString(
									R.string.HeroActivatablesTagM,
									R.string.HeroActivatablesTagF, this);
							heroPocketsTag.setText(localizedString);

						}

				    	coolDownLayout.setVisibility(View.VISIBLE);	
				    	// New click and touch listener instances are attached to the cooldown
				    	// panel on every full-info publish.
				    	coolDownLayout.setOnClickListener(new CoolDownClickListener(this));
				    	coolDownLayout.setOnTouchListener(new CoolDownTouchListener(this));
				    	
				    	// The main-screen list includes only duels still cooling down, meaning
				    	// elapsed time above 0 and positive remaining minutes. For example, a
				    	// cooldown of 120 and 30 elapsed minutes lists 90 minutes, while an
				    	// elapsed time of 0 counts as available and is not listed.
				    	if (Prefs.getBoolean(getString(R.string.CoolDownShowTimer), false)) {
				    		// Duel and Cooldown list will be painted here
				    		coolDownMainList.removeAllViews();
				    		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				    	    int pos = 0, time;
				    	    boolean cdPassed = false;
				    	    View tView;
				    	    TextView tv1, tv2;
		    				int duelMax = PhraseCache.countPhraseSetsById(this, R.string.GP_DUELS);
		    				int cdTotal=0;
		    				for (pos=0; pos < duelMax; pos++) {
		    					if (PhraseCache.getDuelNumber(this, pos, R.string.GP_DUELS_CD_NOTIFY) > 0) {
		    						tView = inflater.inflate(R.layout.cool_down_main_item, null);
		    						tv1 = (TextView) tView.findViewById(R.id.DuelType);
		    						tv2 = (TextView) tView.findViewById(R.id.CoolDownTime);
		    						String duellID = PhraseCache.getPhraseValue(this, R.string.GP_DUELS, pos, R.string.GP_DUELS_ID);
		    						time = info.getMinutesSinceDuel(this, duellID);
		    						int cooldown = Hero.parseIntSafe(PhraseCache.getPhraseValue(this, R.string.GP_DUELS, pos, R.string.GP_DUELS_COOLDOWN)) - time;
		    						String duellCoolDown = "";
		    						if (cooldown > 0 && time > 0) {
		    							duellCoolDown = formatCoolDown(cooldown);
		    							cdTotal++;
		    							cdPassed = true;
		    						} else {
		    							duellCoolDown = getString(R.string.CD_Available);
		    							cdPassed = false;
		    						}
		    						tv1.setText(PhraseCache.getPhraseValue(this, R.string.GP_DUELS, pos, R.string.GP_DUELS_NAME));
		    						tv2.setText(duellCoolDown);
		    						if(cdPassed){
		    							coolDownMainList.addView(tView);
		    							// The "all available" marker is hidden when the first
		    							// cooling duel is added and shown again below only when no
		    							// duel was added.
		    							if(cdTotal == 1){
		    								coolDownAllAvailable.setVisibility(View.GONE);
		    							}
		    						}
		    					} 	
		    				}
		    				// After a timer list is drawn, the panel is shown again; when the
		    				// timer option is off, the whole panel is hidden instead.
		    				coolDownLayout.setVisibility(View.VISIBLE);
		    				if(cdTotal == 0){
		    					coolDownAllAvailable.setVisibility(View.VISIBLE);
		    				}
				    	} else {
				    		coolDownLayout.setVisibility(View.GONE);
				    	}
				    	
				    	// Inventory part
				    	TrophyInfo[] trophies = info.getTrophyList();

				    	// The walking bar appears only outside a city. The distance is parsed from
				    	// the locale details, and consecutive city milestones are searched for the
				    	// pair with milestone[i] <= distance < milestone[i+1]; the loop stops one
				    	// short so that i+1 is always a valid index. If no pair matches, the bar
				    	// keeps its previous state.
				    	if (! info.isInCity()) {
					    	walkingLayout.setVisibility(View.VISIBLE);
							int townMax =  PhraseCache.countPhraseSetsById(this, R.string.GP_CITIES);
							int i, c1;
							
							for (i=0; i < townMax-1; i++) {
								c1=Hero.parseIntSafe(info.getLocaleDetails());
								if ( Hero.parseIntSafe(PhraseCache.getPhraseValue(this, R.string.GP_CITIES, i, R.string.MAP_MILESTONE)) <= c1
									 && Hero.parseIntSafe(PhraseCache.getPhraseValue(this, R.string.GP_CITIES, i+1, R.string.MAP_MILESTONE)) > c1
									 ) {

									String cityName0 = PhraseCache.getPhraseValue(this, R.string.GP_CITIES, i, R.string.MAP_TOWN);
									String cityName1 = PhraseCache.getPhraseValue(this, R.string.GP_CITIES, i+1, R.string.MAP_TOWN);
									int city1Milestone=Hero.parseIntSafe(PhraseCache.getPhraseValue(this, R.string.GP_CITIES, i, R.string.MAP_MILESTONE));
									int city2Milestone=Hero.parseIntSafe(PhraseCache.getPhraseValue(this, R.string.GP_CITIES, i+1, R.string.MAP_MILESTONE));
									
									// Thumb priority is dead (full info and health 0), then
									// expired, in a duel, at a trader tent, direction -1,
									// direction 1, and finally standing still.
									if (info.isFullInfo() && info.getIntHealth() == 0) {
										setThumbImage(localeBar, WALK_DEAD);
									} else if (info.getExpired()) {
										setThumbImage(localeBar, WALK_SLEEP);
									} else if (info.isInDuel()) {
										int idImage = 0;
										// A duel icon index above walkDuelMax falls back to 0, the
										// generic duel icon.
										if (info.getDuelIconIndex(this) <= walkDuelMax) {
											idImage = info.getDuelIconIndex(this);
											if (idImage > walkDuelMax) {
												idImage = 0;
											}
										} 
										setThumbImage(localeBar,WALK_DUEL_ICONS[idImage]);
									} else if (info.checkTraderTent(this)) {
										setThumbImage(localeBar, WALK_TRADER);
									} else if (info.getDirection() == -1) {
										setThumbImage(localeBar, WALK_FORWARD);
									} else if (info.getDirection() == 1) {
										setThumbImage(localeBar, WALK_BACK);
									} else {
										setThumbImage(localeBar, WALK_STILL);
									}
									localeBar.setThumbOffset(0);
									if (! walkReversed) { // Handling reversed mode
										cityLeft.setText(cityName1 + "(" + city2Milestone + ") ");
										cityRight.setText(cityName0 + "(" + city1Milestone + ") ");
										// The bar spans the gap between the milestones minus one.
										// With cities at 15 and 40 and a distance of 20, the
										// maximum is 24; normal mode shows progress 19 with the
										// farther city on the left, and reversed mode shows 5 with
										// the nearer city on the left.
										localeBar.setMax(city2Milestone-city1Milestone-1);
										localeBar.setProgress(0);
										localeBar.setProgress(city2Milestone - c1 - 1);
										tmpStr = new StringBuilder().append("(STD)Loc=").append(
											(city2Milestone - c1 - 1)).append("/").append(
											city2Milestone-city1Milestone-1).toString();
										Log.v("GodAlertActivity", tmpStr);
									} else {
										// Reverse direction
										cityRight.setText(cityName1 + "(" + city2Milestone + ") ");
										cityLeft.setText(cityName0 + "(" + city1Milestone + ") ");
										localeBar.setMax(city2Milestone-city1Milestone-1);
										localeBar.setProgress(0);
										localeBar.setProgress(c1 - city1Milestone);
										tmpStr = new StringBuilder().append("(REV)Loc=").append(
											(c1 - city1Milestone)).append("/").append(
											city2Milestone-city1Milestone-1).toString();
										Log.v("GodAlertActivity", tmpStr);
									}
									// Only the first matching milestone pair is used.
									break;
								}
							}
						} else {
					    	walkingLayout.setVisibility(View.GONE);							
						}
				    	// Slots up to the hero's maximum inventory are read, and empty (null)
				    	// slots are skipped. The light-gray and black backgrounds alternate only
				    	// across the items actually added.
				    	if (trophies !=null) {
				    		boolean fill = false;
				        	for (int j=0; j<info.getMaxInventory(); j++ ) {
				        		if (trophies[j] != null) {
				        			TextView t = new TextView(this);							
				        			if(trophies[j].getBold()){
				        				t.setTypeface(null, Typeface.BOLD);
					        		    t.setTextColor(Color.WHITE);
				        			}
				        			LinearLayout ownLayout = null;
			
				        			int iconResource = 0;
				        			// Healing potions are shown in green without an icon. Other
				        			// items get an icon only when they have a description: arena
				        			// items are red with the duel icon, and the rest are matched
				        			// in order against phrase lists, where the first list whose
				        			// text contains the item name picks the icon.
				        			if(trophies[j].getType().equals("heal_potion")){
				        				// Process different types of trophies differently!
					        			t.setTextColor(Color.GREEN);
				        			} else if (! trophies[j].getDescription().equals("")) {
					        		    if(trophies[j].getArena()){
					        		    	t.setTextColor(Color.RED);
				    						iconResource = R.drawable.duel;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesHealing").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.redcross;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesTeleport").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.city;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesTransmuting").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.magic;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesGoldMelting").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.melting;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesAura").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.aura;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesSurprize").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.mystery;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesGodPower").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.lightning;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesGift").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.gift;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesInvite").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.handshake;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesMiniQuest").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.miniquest;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesBoss").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.monster;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesArenaSend").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.arena;
					        		    } else if (PhraseCache.getPhrase(this, "DescTrophiesTale").contains(trophies[j].getName())) {
					        		    	iconResource = R.drawable.write;
					        		    }
					        		    if (iconResource != 0) ownLayout = buildIconRow(iconResource,t);
				        			}
				        			
				        			String trophyName = trophies[j].getName();
				        			// An activatable item gets a "@" prefix only when it has no
				        			// icon row, a god-power percentage when the hero has the
				        			// inventory flag, and a click listener showing its description
				        			// when it has one. The listener goes on the icon row if there
				        			// is one, otherwise on the text.
				        			if(trophies[j].getActivate()){
				        				if(ownLayout == null) trophyName = "@" + trophyName;
					    				        					
						        		if(info.hasInventoryFlag()){						        				
							        		trophyName += " [" + trophies[j].getGodPower() + "%]";
						        		}	
						        		if (! trophies[j].getDescription().equals("")) {
						        			if (ownLayout != null) {
							        			ownLayout.setTag(trophies[j].getDescription());
							        			ownLayout.setOnClickListener(trophyToastListener);	 
						        			} else {
							        			t.setTag(trophies[j].getDescription());
							        			t.setOnClickListener(trophyToastListener);	 
						        			}
						        		}
					        		}	

						        	if (fill) {
						        		t.setBackgroundResource(R.color.LIGHTGRAY);
						        		if (ownLayout != null) {
						        			ownLayout.setBackgroundResource(R.color.LIGHTGRAY);
						        		}
						        	} else {
						        		t.setBackgroundResource(R.color.BLACK);
						        		if (ownLayout != null) {
						        			ownLayout.setBackgroundResource(R.color.BLACK);
						        		}
						        	}
						        	fill=!fill;
						        	
				        			// Stacks of more than one get the count appended, followed by
				        			// the pieces abbreviation.
				        			if (trophies[j].getCount() > 1) {
				        				trophyName+=" (" + trophies[j].getCount() + 
				        						getString(R.string.PiecesAbbr) + ")";
				        			}
				        			t.setText(trophyName);
				        			
				        			if(ownLayout == null){
				        				t.setPadding(2, 0, 2, 0);
				        				trophyLayout.addView(t);	
				        			} else {
				        				ownLayout.setPadding(2, 0, 2, 0);
				        				trophyLayout.addView(ownLayout);
				        			}
				        		}
				        	}	
				    	}
				    } else {
                    	// Heroes without full info keep only the basic rows; health, god power,
                    	// inventory, quest progress, locale, the level bar and the diary are
                    	// hidden.
                    	godPowerLayout.setVisibility(View.GONE);
                    	healthLayout.setVisibility(View.GONE);
                    	inventoryLayout.setVisibility(View.GONE);
                    	questProgressBar.setVisibility(View.GONE);
                    	questProgressText.setVisibility(View.GONE);
                    	localeLayout.setVisibility(View.GONE);
                    	levelBar.setVisibility(View.GONE);
                    	diaryLayout.setVisibility(View.GONE);
					}
					if (info.getGuildName().equals("")) {       	
                        guildLayout.setVisibility(View.GONE);
					} else {
	                    guildLayout.setVisibility(View.VISIBLE);
					}
					// Rescaling runs after filling so that newly inflated cooldown rows in the
					// main layout get the configured font size. Trophy rows live in the popup and
					// are not reached by this call.
					applyTextScale(this, mainLayout);
				} finally {
					Log.d("GodAlertActivity", "Publish: Unlocking... " + info.getGodName());
					// The lock is released in finally, so an exception while filling the widgets
					// cannot leave the hero locked for the refresh code.
					lock.unlock();
				}
				waiting = false;   // Больше ничего обновлять не надо.
			} else {
				Log.d("GodAlertActivity", "Lock busy for " + info.getGodName());
				// The placeholder has its own lock, so the next loop iteration tries that lock
				// instead of the busy one.
				info2 = new Hero();
				info2.setGodName(info.getGodName());
				info2.setStatus(getString(R.string.HERO_STATUS_REFRESHING));
				info2.setGreyStatusColor();
				info=info2;
			}
		} // while (waiting)
	}
	
	/**
	 * Method to display message dialog.
	 * Displays dialog in a confirmation dialog component.
	 */
	public final void showResourceMessageDialog(String title, int message) {
		// The message is a string resource id, resolved with getText, while the title is passed as
		// plain text.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(getText(message));
		builder.setPositiveButton(R.string.DismissButton, new MessageDialogCloseListener(this));
		builder.show();
	}
    
	/**
	 * Method to display dialog.
	 * Displays dialog in a confirmation dialog component.
	 */
	public final void showViewDialog(String title, View viewer) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		// A null view gives a dialog with only a title and the dismiss button.
		if(viewer != null){
			builder.setView(viewer);
		}
		builder.setPositiveButton(R.string.DismissButton, new ViewDialogDismissListener(this));
		builder.show();	
	}

	/**
	 * Method to display dialog.
	 * Displays dialog in a confirmation dialog component.
	 */
	public final void showTextDialog(String title, String message) {
		// Same as the resource variant but takes the message as text; onResume uses it for the
		// developer message.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.DismissButton, new CloseListener(this));
		builder.show();	
	}
	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every diary menu item is added with the same id, so the chosen item is recognised by
		// comparing its title with the resource strings. All actions use the current hero's last
		// diary record.
		if (getString(R.string.DiaryContextShare).contentEquals(item.getTitle())) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, currentHero.getLastRecord());
			startActivity(Intent.createChooser(shareIntent, getText(R.string.ShareVia)));
		} else if (getString(R.string.DiaryContextSendMonster).contentEquals(item.getTitle())) {
			confirmSubmitPhrase("monsters", currentHero.getLastRecord());
		} else if (getString(R.string.DiaryContextSendTrader).contentEquals(item.getTitle())) {
			confirmSubmitPhrase("traders", currentHero.getLastRecord());
		} else if (getString(R.string.DiaryContextSendWhere).contentEquals(item.getTitle())) {
			showResourceMessageDialog(getString(R.string.SendPhraseHelpTitle), R.string.SendPhraseHelpText);
		} else if (getString(R.string.DiaryContextCopy).contentEquals(item.getTitle())) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(currentHero.getLastRecord());
				Toast.makeText(this, getString(R.string.DiaryContextCopiedToast),
						Toast.LENGTH_LONG).show();
		} else {
			return false;
		}
		return true;
		
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The font preference depends on the current orientation. A stored 0 means "use the
		// default", and the result is clamped to the min and max resources; for example, with
		// bounds 8 and 24, a stored 30 becomes 24.
		super.onCreate(savedInstanceState);
		int currentScaleSP, localFontSize, minFontSize, maxFontSize, defaultFontSize;
		boolean localCol2;
		
		SharedPreferences Prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        currentScaleSP = Hero.parseIntSafe(Prefs.getString(getString(R.string.PREF_FONT_LAND), "0"));
	        localCol2 = Prefs.getBoolean(getString(R.string.PREF_COLS_LAND), false);
	    } else { 
	    	currentScaleSP = Hero.parseIntSafe(Prefs.getString(getString(R.string.PREF_FONT_PORT), "0"));
	    	localCol2 = Prefs.getBoolean(getString(R.string.PREF_COLS_PORT), false);
	    }
		
		minFontSize=Hero.parseIntSafe(getString(R.string.PrefFontMin));
		maxFontSize=Hero.parseIntSafe(getString(R.string.PrefFontMax));
		defaultFontSize=Hero.parseIntSafe(getString(R.string.PrefFontDefault));
		localFontSize= (currentScaleSP == 0) ? defaultFontSize : currentScaleSP;
		if (localFontSize<minFontSize) {
			localFontSize=minFontSize;
		};
		if (localFontSize>maxFontSize) {
			localFontSize=maxFontSize;
		};
		col2=localCol2;
		fontSize=localFontSize;
		// SetContentView is placed here since we have corrected font size already...
		graphicsSize=fontSize*1.25F;
		iconSize=fontSize*1.6F;
		if(col2){
		    setContentView(R.layout.main_2col);			
		} else {
			setContentView(R.layout.main_1col);			
		}
		// With false as the last argument, the preference XML defaults are applied only if
		// defaults have never been set before.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// Создаём экземпляр PhraseStore
		phraseStore = new PhraseStore(this, this);

		
		// This activity is the gesture listener, so onDown and onFling here receive the recognised
		// gestures.
		gestureDetector = new GestureDetector(this);
		mainLayout = (LinearLayout) findViewById(R.id.MainLayout);
		// Scaling happens right after the layout is set, before any widget is filled in.
		applyTextScale(this, mainLayout);
		
		setChildrenTouchListener(mainLayout);
        godName	= (TextView) findViewById(R.id.GodName);
		heroName = (TextView) findViewById(R.id.HeroName);
		healthRed = (ProgressBar) findViewById(R.id.HealthBarRed);
		healthYellow = (ProgressBar) findViewById(R.id.HealthBarYellow);
		healthGreen = (ProgressBar) findViewById(R.id.HealthBarGreen);
	    godScroll = (ScrollView) findViewById(R.id.GodScroll);
        heroStatus = (TextView) findViewById(R.id.Status);
        healthNum = (TextView) findViewById(R.id.HealthNum);
        levelNum = (TextView) findViewById(R.id.LevelNum);
        traderLevelNum = (TextView) findViewById(R.id.TraderLevelNumber);
        levelBar = (ProgressBar) findViewById(R.id.LevelBar);
        
        inventoryText = (TextView) findViewById(R.id.InventoryText);
        inventoryBar = (ProgressBar) findViewById(R.id.InventoryBar);
	    guildName  = (TextView) findViewById(R.id.GuildName);
	    guildPosition = (TextView) findViewById(R.id.GuildPosition);
	    goldApprox  = (TextView) findViewById(R.id.GoldApprox);
	    mottoText =  (TextView) findViewById(R.id.MottoText);
	    alignmentText =  (TextView) findViewById(R.id.AlignmentText);
	    questProgressText =  (TextView) findViewById(R.id.QuestProgressText);
	    questText =  (TextView) findViewById(R.id.QuestText);
	    questProgressBar  = (ProgressBar) findViewById(R.id.QuestProgressBar);
	    godPowerText =  (TextView) findViewById(R.id.GodPowerText);
	    godPowerBar = (ProgressBar) findViewById(R.id.GodPowerBar);
	    localeTag = (TextView) findViewById(R.id.LocaleTag);
	    localeDetails = (TextView) findViewById(R.id.LocaleDetails);
	    bricksTag = (TextView) findViewById(R.id.BricksTag);
	    bricksValue = (TextView) findViewById(R.id.BricksValue);
	    woodTag = (TextView) findViewById(R.id.WoodTag);
	    woodValue = (TextView) findViewById(R.id.WoodValue);
	    woodLayout=(RelativeLayout) findViewById(R.id.WoodLayout);
	    auraLayout=(LinearLayout) findViewById(R.id.AuraLayout);
	    auraText=(TextView) findViewById(R.id.AuraValue);
	    
	    heroNameTag = (TextView) findViewById(R.id.HeroNameTag);
	    petNameText = (TextView) findViewById(R.id.PetNameText);
	    petClassText = (TextView) findViewById(R.id.PetClassText);
	    petLevelText = (TextView) findViewById(R.id.PetLevelText);
	    
	    petLayout = (LinearLayout) findViewById(R.id.PetLayout);
	    savingsText=(TextView) findViewById(R.id.SavingsValue);
	    savingsLayout=(RelativeLayout) findViewById(R.id.SavingsLayout);
	    beastsText=(TextView) findViewById(R.id.BeastsValue);
	    beastsLayout=(RelativeLayout) findViewById(R.id.BeastsLayout);
	    arenaText=(TextView) findViewById(R.id.ArenaValue);
	    traderLevelLayout = (LinearLayout) findViewById(R.id.TraderLevelLayout);
		coolDownLayout= (LinearLayout) findViewById(R.id.CoolDownLayout);
		coolDownMainList = (LinearLayout) findViewById(R.id.CoolDownMainList);
	    petLevelLayout=(RelativeLayout) findViewById(R.id.PetLevelLayout);
	    petStatusLayout=(RelativeLayout) findViewById(R.id.PetStatusLayout);

	    guildLayout=(RelativeLayout) findViewById(R.id.GuildLayout);
	    lastDiaryRecord= (TextView) findViewById(R.id.LastDiaryRecord);

	    lastUpdateText= (TextView) findViewById(R.id.LastUpdateText);
	    godAndHeroTag = (TextView) findViewById(R.id.GodAndHeroTag);
		updateSpinner = (ProgressBar) findViewById(R.id.UpdateSpinner);
	    
	    localeBar	= (SeekBar) findViewById(R.id.LocaleBar);
	    // The locale bar is disabled so that it only displays position; the user cannot drag the
	    // thumb.
	    localeBar.setEnabled(false);
	    
	    cityLeft	= (TextView) findViewById(R.id.CityLeft);
	    cityRight	= (TextView) findViewById(R.id.CityRight);

	    coolDownAllAvailable = (RelativeLayout) findViewById(R.id.CoolDownAllAvailable);
	    
	    softMenuButton=(ImageView) findViewById(R.id.SoftMenuButton);
	    softSettingsButton=(ImageView) findViewById(R.id.SoftSettingsButton);
	    
	    softMenuButton.setOnClickListener(new OptionsMenuClickListener(this));
	    softSettingsButton.setOnClickListener(new SettingsClickListener(this));
	    // non-structural listeners
	    softMenuButton.setOnTouchListener(new TouchForwardListener(this));
	    
	    godArrowLeft = (ImageView) findViewById(R.id.GodArrowLeft);
	    journalLayout = (LinearLayout)findViewById(R.id.JournalLayout);
	    journalLayout.setOnClickListener(new JournalClickListener(this));
	    journalLayout.setOnTouchListener(new ScrollTouchListener(this));
	    
	    // Exactly four journal views, matching JOURNAL_SIZE.
	    TextView[] journalListTmp = {(TextView) findViewById(R.id.Journal1), 
	    							 (TextView) findViewById(R.id.Journal2), 
	    							 (TextView) findViewById(R.id.Journal3), 
	    							 (TextView) findViewById(R.id.Journal4)};
	    journalList = journalListTmp;
	    // Устанавливаем каждой кнопке слушатель по нажатию.

	    godArrowLeft.setOnClickListener(godArrowLeftListener);
	    godArrowRight = (ImageView) findViewById(R.id.GodArrowRight);
	    godArrowRight.setOnClickListener(godArrowRightListener);

		
		LayoutInflater inflater	= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		trophyPop = inflater.inflate(R.layout.inventory ,(ViewGroup) findViewById(R.id.TrophyPop));
		trophyLayout = (LinearLayout) trophyPop.findViewById(R.id.TrophyLayout);
	    DisplayMetrics metricsB = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metricsB);
	    // The trophy popup uses 70% of the display height. Displays at least 4 inches wide,
	    // computed as width pixels over xdpi, get 60% of the width, and narrower ones get 90%; for
	    // example, 1080 px at 420 dpi is about 2.6 inches and gives 972 px.
	    screenHeight = (int) (metricsB.heightPixels * 0.70);
	    if (metricsB.widthPixels / metricsB.xdpi >= 4){
	    	screenWidth = (int) (metricsB.widthPixels * 0.60);
	    } else {
	    	screenWidth = (int) (metricsB.widthPixels * 0.90);	    	
	    }
		
	    trophyWindow = new PopupWindow(trophyPop,screenWidth,screenHeight,true);
		// A non-null background is set on the popup; older platform versions need one before a
		// popup reacts to outside touches and the back key.
		trophyWindow.setBackgroundDrawable(new BitmapDrawable());
		
	    heroPocketsTag = (TextView) trophyPop.findViewById(R.id.PocketText);
	    
	    godPowerLayout = (LinearLayout)findViewById(R.id.GodPowerLayout);
	    healthLayout = (LinearLayout)findViewById(R.id.HealthLayout);
	    inventoryLayout = (LinearLayout)findViewById(R.id.InventoryLayout);
	    inventoryLayout.setOnClickListener(trophyListener);
	    inventoryLayout.setOnTouchListener(new ListTouchListener(this));
	    	    
	    notificationOnIcon = (ImageView) findViewById(R.id.NotificationIconOn);
	    notificationOffIcon = (ImageView) findViewById(R.id.NotificationIconOff);
	    notificationDuelIcon = (ImageView) findViewById(R.id.NotificationIconDuel);
	    
	    godNameLayout = (RelativeLayout) findViewById(R.id.GodNameLayout);
	    localeLayout = (RelativeLayout) findViewById(R.id.LocaleLayout);
	    	    
	    mapIcon = (ImageView) findViewById(R.id.MapIcon);
	    // The map icon starts hidden, and onPrepareOptionsMenu hides the map menu item as well.
	    mapIcon.setVisibility(View.GONE);
	    
	    diaryLayout = (LinearLayout) findViewById(R.id.DiaryLayout); 
	    
	    // A long press on the diary goes to LongClickMenuListener; the context menu itself is
	    // registered on the diary by onDown.
	    diaryLayout.setOnLongClickListener(new LongClickMenuListener(this));
	    diaryLayout.setOnTouchListener(new PanelTouchListener(this));
	    
        walkingLayout=(RelativeLayout) findViewById(R.id.WalkingLayout);
        
		skipRefresh=false;
        String prevGod = "";

        // A pack restored from saved state gets its notifications deserialized, mirroring the
        // serialization done in onSaveInstanceState, and the saved hero name is read back from the
        // "CurrentHero" key.
        if (savedInstanceState != null) {
	    	allHeroes = (HeroPack) savedInstanceState.getSerializable(PhraseCache.getAllHeroesKey(this));
	    	if (allHeroes != null) {
	    		allHeroes.deserializeNotifications();
	    	}
		    prevGod = savedInstanceState.getString("CurrentHero");
		    savedInstanceState.clear();
	    }

       		if (allHeroes != null) {
	    		if (201703221843L != 201703221843L) {
	    			Log.w("GodAlertActivity", "HeroPack version mismatch. Recreating");
	    			allHeroes = new HeroPack();
    			} else {
    				// Heroes pack restored successfully
    				currentHero = allHeroes.getByName(prevGod);
    				// When the saved hero name is not in the pack, the first hero is shown and
    				// skipRefresh is set, so onStart skips its fallback.
    				if (currentHero == null) {
    					currentHero = allHeroes.selectFirst();
    					skipRefresh = true;
    				}
    				// The drawables are loaded before publishing because publishHero sets WALK_*
    				// icons as the seek bar thumb.
    				loadWalkingDrawables();
    				publishHero(currentHero);
    			}
    		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Every item reuses the id of the long-pressed view, which is why onContextItemSelected
		// matches items by title.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.DiaryContextTitle));
		menu.add(0, v.getId(), 0, getString(R.string.DiaryContextCopy));
		menu.add(0, v.getId(), 0, getString(R.string.DiaryContextShare));
		menu.add(0, v.getId(), 0, getString(R.string.DiaryContextSendMonster));
		menu.add(0, v.getId(), 0, getString(R.string.DiaryContextSendTrader));
		menu.add(0, v.getId(), 0, getString(R.string.DiaryContextSendWhere));
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater	= getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        System.gc();	
	}

	/** Called when user presses the screen      */
    @Override
    public boolean onDown(MotionEvent ev) {
        // The first touch registers the diary for its context menu, and the flag prevents repeated
        // registration. Returning false leaves the event to other handlers.
        if (!LongPressFlag) {
        	LongPressFlag = true;

        	// Enable the diary context menu
        	registerForContextMenu(diaryLayout);
        	
        }
        return false;
    }
    
    /** Called when user flings with his finger */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	boolean result = false;
    	// Проверяем, что данный обработчик вызван только при смахивании влево или вправо
    	
    	if (Math.abs(e2.getRawY() - e1.getRawY()) > Math.abs(e2.getRawX() - e1.getRawX())) {
            return result;
        }
    	// Если начальная позиция x меньше конечной, значит смахивание было слева направо. Если
    	// верно и обратное, то иначе
    	if(e1.getRawX() < e2.getRawX() && (e2.getRawX() - e1.getRawX()) > screenWidth/4){
    		if (LongPressFlag) {
            	LongPressFlag = false;
            	unregisterForContextMenu(diaryLayout);
            }
    		showPreviousHero();
    	    result = true;
        }
    	else if(e1.getRawX() > e2.getRawX() && (e1.getRawX() - e2.getRawX()) > screenWidth/4){
    		// Если пользователь пытается переключить список с серьёзным намерением, то
    		// высвечивание контекстного меню теперь не требуется
    		unregisterForContextMenu(diaryLayout);
    		
    		if (LongPressFlag) {
            	LongPressFlag = false;
            	unregisterForContextMenu(diaryLayout);
            }
    		
    		showNextHero();
    	    result = true;
        }

        return result;
    }
    
    @Override
    public void onLongPress(MotionEvent ev) {
    }

    @Override
    public void onNewIntent(Intent intent){
    	// setIntent is not called here, so onResume's getIntent() still returns the intent that
    	// started the activity; a notification arriving here is handled directly by the else
    	// branch.
    	super.onNewIntent(intent);
    	// Check if this intent contains an extra to send error report    	
    	if (intent.getBooleanExtra(getString(R.string.PREF_REPORT_ERROR), false)) {
        	// The version name falls back to "n/a" when the package cannot be found, and the mail
        	// body embeds this activity's toString state.
        	String suffix = "n/a";
            try {
            	PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            	suffix =pinfo.versionName;
            } catch (NameNotFoundException e) {
          	  
            }
            Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
    		intent2.putExtra(android.content.Intent.EXTRA_EMAIL,	
    			new String[] { getString(R.string.AuthorEmail) });
    		intent2.putExtra(android.content.Intent.EXTRA_TEXT,
    				String.format(getString(R.string.EmailBody), this.toString()));
    		intent2.putExtra(android.content.Intent.EXTRA_SUBJECT,
    				String.format(getString(R.string.EmailSubject), suffix));
    		intent2.setType("message/rfc822");
    		try {
    			startActivity(intent2);
    		} catch (Exception emailException) {
    			Toast.makeText(this, getString(R.string.CantSendEmail), Toast.LENGTH_LONG).show();
    		}
    		skipRefresh = true;
        } else {
        	// A normal new intent first resyncs the pack from preferences, then lets a
        	// notification extra select its hero.
        	syncHeroFromPrefs();
        	handleNotificationIntent(intent);
			skipRefresh = true;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Every item, handled or not, reports the selection as consumed.
		switch (item.getItemId()) {
		// Update
		case R.id.menu_refresh:
			// Show update indicator
			updateSpinner.setVisibility(View.VISIBLE);
			new CacheRefreshTask(this).execute();
			break;
		// Settings
		case R.id.menu_settings:
			startActivity(new Intent(getBaseContext(), Preferences.class));
			break;
		case R.id.menu_godville:
			// Launches the official client when it is installed and otherwise explains with a
			// toast.
			intent = getPackageManager().getLaunchIntentForPackage(getString(R.string.OfficialClientPath));
		    if (intent !=null) {
		        startActivity(intent);
		    } else {
 		    	// Provide diag if not found
		    	Toast.makeText(this, getString(R.string.GodvilleNotFound), Toast.LENGTH_LONG).show();
		    }
			break;
		case R.id.menu_duels:
			showCoolDownDialog();
			break;
		case R.id.menu_journal:
			// The journal dialog shows all entries of the current hero in a scrolling view.
			showViewDialog(currentHero.getGodName() + ": " + getString(R.string.PREF_JOURNAL_SHOW_TITLE), buildJournalView(currentHero));
			break;
		}
		return true;
    }

	/**
	 * @param myHero the hero whose journal is shown
	 * @return a layout containing the journal records
	 */
	final View buildJournalView(Hero myHero) {
    	// The journal layout is built from scratch on each call and wrapped in a ScrollView inside
    	// a vertical LinearLayout.
    	SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    LinearLayout llyTmp = new LinearLayout(this);
    	llyTmp.setOrientation(LinearLayout.VERTICAL);
    	String[] tmpList = myHero.getJournalEntries(this);
    	boolean fill = true;
    	String prevDay="";
    	
    	boolean direction = Prefs.getBoolean(getString(R.string.PREF_JOURNAL_DIRECTION), false);
    	int myPos;
      	if (tmpList !=null && tmpList.length > 0) {

        	// By default, entries are added from the last to the first; with the direction
        	// preference on, myPos mirrors i so the first entry comes first.
        	for (int i= tmpList.length - 1; i >= 0; i--) {
        		myPos = i;
        		if (direction) {
        			myPos = tmpList.length - i - 1;
        		}
        		// The background alternates only when the first 11 characters differ from those of
        		// the previous entry, so entries sharing that prefix keep one colour. The first
        		// entry never toggles, so the first group is light gray.
        		if (prevDay.length() > 10 && tmpList[myPos].length() > 10) {
        			if (!prevDay.substring(0, 11).equals(tmpList[myPos].substring(0, 11))) fill = !fill;
        		}
        		prevDay = tmpList[myPos];
        		
        		TextView t = new TextView(this);
	        	t.setText(tmpList[myPos]);
	        	t.setPadding(10, 5, 10, 5);	        		
	        	
	        		if (fill) {
		    		t.setBackgroundResource(R.color.LIGHTGRAY);
		    	} else {
		    		t.setBackgroundResource(R.color.BLACK);
		    	}
	        		
	        	llyTmp.addView(t);
        	}
    	
    	}
    	ScrollView sView = new ScrollView(this);
    	sView.addView(llyTmp);
    	LinearLayout forRet = new LinearLayout(this);
    	forRet.setOrientation(LinearLayout.VERTICAL);
    	forRet.addView(sView);
    	return forRet;
	}
	
	/**
	 * Sends the phrase to the phrase collecting server.
	 * @param what - Тип запроса, например &quot;monsters&quot; или &quot;traders&quot;
	 * @param phrase - Само сообщение
	 * @return Результат работы
	 */
	final String submitPhrase(String what, String phrase) {
		// Blocking network I/O, so it must run off the UI thread. The phrase type and text are
		// URL-encoded as UTF-8 into a GET query string.
		String result;
		try {
			String request = new StringBuilder()
							.append(getString(R.string.SubmitPhraseURL))
							.append("?phrase_type=").append(
						URLEncoder.encode(what, "UTF-8")).append("&phrase=")
						.append(URLEncoder.encode(phrase, "UTF-8")).append(
							"&agent=godalert").toString();
			URL url = new URL(request);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setInstanceFollowRedirects(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			// The \A delimiter makes Scanner return the whole response body as one token; an empty
			// body throws and is caught below.
			result = new Scanner(is).useDelimiter("\\A").next();
			conn.disconnect();
		} catch (Exception e) {
			Log.w("GodAlertActivity", "Error sending phrase: " + e.toString());
			// Failures are returned as the localized error text followed by the exception text
			// rather than thrown, so callers always receive a displayable string.
			result = getString(R.string.SubmitPhraseError) + " " + e.toString();
		}
		return result;
	}


	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The official-client item is hidden when that package has no launch intent. When present,
    	// its icon is replaced by the client's application icon.
    	PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(getString(R.string.OfficialClientPath));
		if (intent == null) {
			menu.findItem(R.id.menu_godville).setVisible(false);
		} else {
			Drawable d;
			try {
				Drawable ic = packageManager.getApplicationIcon( getString(R.string.OfficialClientPath) );
		        Bitmap bitmap = ((BitmapDrawable)menu.findItem(R.id.menu_godville).getIcon()).getBitmap();
		        int width = bitmap.getWidth();  
		        int height = bitmap.getHeight();  
		        Log.v("GodAlertActivity","Original icon size=" + width + "x" + height);
		        float screenDPI= getResources().getDisplayMetrics().xdpi;
		        // The icon size is 48 scaled by xdpi over 160; for example, 320 dpi gives 96x96
		        // pixels.
		        float scaleFactor = screenDPI / 160f;
		        width = (int) (48 * scaleFactor);
		        
			    Bitmap scaled = Bitmap.createScaledBitmap(((BitmapDrawable)ic).getBitmap(), 
			          width, width, false);
			    
			    d = new BitmapDrawable(scaled);
			    Log.v("GodAlertActivity","Menu icon size will be " + width + "x" + width + " (density=" + scaleFactor + ")");
		        width = scaled.getWidth();  
		        height = scaled.getHeight();  
		        Log.v("GodAlertActivity","Actual icon size=" + width + "x" + height);
			} catch (NameNotFoundException e) {
				Log.w("GodAlertActivity", "Package for Official client found, but could not retrieve icon!");
				d = null;
			}
	        
	        // When the icon cannot be loaded, the item keeps its menu icon but stays visible. The
	        // map item is hidden in every case.
	        if (d != null) 
				menu.findItem(R.id.menu_godville).setIcon(d);
			menu.findItem(R.id.menu_godville).setVisible(true);
		}
		menu.findItem(R.id.menu_map).setVisible(false);
        return true;
    }
	
	 /** Called when the activity is resumed */
    @Override
    public void onResume() {
    	super.onResume();
    	loadWalkingDrawables();
    	SharedPreferences Prefs= PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The UI refresh interval is in minutes; values that do not parse or are not positive
		// become 2.
		int updateRate = parseIntOrZero(Prefs.getString(getString(R.string.PREF_REFRESH_RATE_UI), "2"));
		if (updateRate <=0) {
			updateRate = 2;
		}
    	// skipRefresh is cleared once the last refresh is older than the interval; with 2 minutes,
    	// that is 120,000 ms.
    	if (currentHero != null && currentHero.getLastRefresh() + updateRate*60*1000 < System.currentTimeMillis())
    		skipRefresh=false;
    	syncHeroFromPrefs();
		// If the sync left no pack, a new one is loaded from prefGodName.
		if (allHeroes == null) {
			allHeroes = new HeroPack();
			allHeroes.loadPack(prefGodName);
		}
		if (currentHero == null) {
			if (allHeroes.size() > 0) {
				currentHero = allHeroes.selectFirst();
			} else {
				currentHero = null;
			}
		}
		Intent intent = getIntent();
		
		// The same start intent is handled on every resume; the removed extras keep it from
		// re-selecting a hero.
		handleNotificationIntent(intent);
		if (currentHero!= null) publishHero(currentHero);
	
		// Start the update timer
		autoUpdateTimer = new Timer();
		// auto-repeat occurs every X interval
		autoUpdateTimer.schedule(new RefreshTimerTask(this), 0, updateRate*60*1000);
		
		String displayedLog = Prefs.getString(getString(R.string.PrefDeveloperMessage), "");
		boolean showLog = Prefs.getBoolean(getString(R.string.PrefDeveloperNewsShow), true);
		boolean viewedLog = Prefs.getBoolean(getString(R.string.PrefDeveloperMessageRead), false);
		SharedPreferences.Editor editor =  Prefs.edit();
		
		// The developer message is shown only if it is non-empty, enabled and unread. It is marked
		// read before the dialog opens, so it appears once.
		if(!displayedLog.equals("") && showLog && !viewedLog){
			displayedLog = displayedLog + getString(R.string.DeveloperMessageDisable);
			editor.putBoolean(getString(R.string.PrefDeveloperMessageRead), true);
			editor.commit();
			showTextDialog(getString(R.string.DeveloperMessageTitle), displayedLog);
		}
    }
	 
	 /** Called when my activity is minimized */
    @Override
    public void onPause() {
         // Cancelling here stops RefreshTimerTask while the activity is not visible.
         autoUpdateTimer.cancel();

        super.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Notifications are serialized before the pack is stored so that onCreate can restore them
        // with deserializeNotifications. The hero's god name is saved under the key that onCreate
        // reads.
        allHeroes.serializeNotifications();
        outState.putSerializable(PhraseCache.getAllHeroesKey(this), allHeroes);
    	outState.putString("CurrentHero", currentHero.getGodName());
    }
    
	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
    @Override
    public void onStart(){
    	super.onStart();
    	// When skipRefresh is set or no pack exists yet, nothing is done; otherwise a missing
    	// current hero falls back to the pack's first hero.
    	if (skipRefresh || allHeroes == null) return;
    	if (currentHero== null) {
    		currentHero = allHeroes.selectFirst();
    	}
    }
 
	/** Called when the user touches the screen in any way */   	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches reaching the activity go through the gesture detector, whose result is
        // returned as handled or not.
        return this.gestureDetector.onTouchEvent(event);
    }

    /**  Describes the state of this activity; used in error reports.
     */
    @Override
    public String toString() {
    	// Used as the body of the error-report mail in onNewIntent, so it lists the activity's
    	// fields, widgets and drawables in one line.
    	StringBuilder sb = new StringBuilder();
    	sb.append("GodAlertActivity [UpdateLock=");
    	sb.append(updateLock).append(", RESET_WORRY=").append(RESET_WORRY).append(", gDetector=");
    	sb.append(gestureDetector).append(", screenHeight=").append(screenHeight).append(", screenWidth=");
    	sb.append(screenWidth).append(", prefGodName=").append(prefGodName).append(", autoUpdate=");
    	sb.append(autoUpdateTimer).append(", LongPressFlag=").append(LongPressFlag).append(", AllHeroes=");
    	sb.append(allHeroes).append(", CurrentHero=").append(currentHero).append(", SkipRefresh=");
    	sb.append(skipRefresh).append(", MainLayout=").append(mainLayout).append(", GodScroll=");
    	sb.append(godScroll).append(", GodName=").append(godName).append(", HeroName=");
    	sb.append(heroName).append(", Health=").append(healthBar).append(", HealthRed=");
    	sb.append(healthRed).append(", HealthYellow=").append(healthYellow).append(", HealthGreen=");
    	sb.append(healthGreen).append(", HeroStatus=").append(heroStatus).append(", HealthTag=");
    	sb.append(healthNum).append(", LevelNum=").append(levelNum).append(", TraderLevelNum=");
    	sb.append(traderLevelNum).append(", LevelBar=").append(levelBar).append(", InventoryNum=");
    	sb.append(inventoryText).append(", InventoryBar=").append(inventoryBar).append(", GuildName=");
    	sb.append(guildName).append(", GuildPosition=").append(guildPosition).append(", GoldText=");
    	sb.append(goldApprox).append(", MottoText=").append(mottoText).append(", AlignmentText=");
    	sb.append(alignmentText).append(", QuestProgressText=").append(questProgressText).append(", QuestText=");
    	sb.append(questText).append(", QuestProgressBar=").append(questProgressBar).append(", GodPowerText=");
    	sb.append(godPowerText).append(", GodPowerBar=").append(godPowerBar).append(", LocaleTag=");
    	sb.append(localeTag).append(", LocaleDetails=").append(localeDetails).append(", BricksTag=");
    	sb.append(bricksTag).append(", BricksValue=").append(bricksValue).append(", WoodTag=");
    	sb.append(woodTag).append(", WoodValue=").append(woodValue).append(", WoodLayout=");
    	sb.append(woodLayout).append(", HeroNameTag=").append(heroNameTag).append(", PetNameText=");
    	sb.append(petNameText).append(", PetClassText=").append(petClassText).append(", PetLevel=");
    	sb.append(petLevelText).append(", PetStatusLayout=").append(petStatusLayout).append(", PetLevelLayout=");
    	sb.append(petLevelLayout).append(", PetLayout=").append(petLayout).append(", GuildLayout=");
    	sb.append(guildLayout).append(", LastDiaryRecord=").append(lastDiaryRecord).append(", TrophyLayout=");
    	sb.append(trophyLayout).append(", CoolDownAllAvailable=").append(coolDownAllAvailable).append(", ArenaText=");
    	sb.append(arenaText).append(", SavingsText=").append(savingsText).append(", BeastsText=");
    	sb.append(beastsText).append(", SavingsLayout=").append(savingsLayout).append(", BeastsLayout=");
    	sb.append(beastsLayout).append(", SoftMenuButton=").append(softMenuButton).append(", SoftSettingsButton=");
    	sb.append(softSettingsButton).append(", AuraLayout=").append(auraLayout).append(", AuraText=");
    	sb.append(auraText).append(", JournalLayout=").append(journalLayout).append(", JournalList=");
    	sb.append(Arrays.toString(journalList)).append(", CoolDownLayout=").append(coolDownLayout).append(", CoolDownMainList=");
    	sb.append(coolDownMainList).append(", TraderLevelLayout=").append(traderLevelLayout).append(", TrophyPop=");
    	sb.append(trophyPop).append(", GodArrowLeft=").append(godArrowLeft).append(", GodArrowRight=");
    	sb.append(godArrowRight).append(", GodNameLayout=").append(godNameLayout).append(", NotificationIconOn=");
    	sb.append(notificationOnIcon).append(", NotificationIconOff=").append(notificationOffIcon).append(", NotificationIconDuel=");
    	sb.append(notificationDuelIcon).append(", TrophyWindow=").append(trophyWindow).append(", LastUpdateText=");
    	sb.append(lastUpdateText).append(", GodAndHeroTag=").append(godAndHeroTag).append(", HeroPocketsTag=");
    	sb.append(heroPocketsTag).append(", UpdateSpinner=").append(updateSpinner).append(", CoolDownView=");
    	sb.append(coolDownView).append(", CoolDownList=").append(coolDownList).append(", ScreenDensity=");
    	sb.append(screenDensity).append(", MapView=").append(mapView).append(", MapMain=");
    	sb.append(mapMain).append(", MapHeroOverlay=").append(mapHeroOverlay).append(", mapHero=");
    	sb.append(mapHero).append(", MapWindow=").append(mapWindow).append(", WalkingLayout=");
    	sb.append(walkingLayout).append(", LocaleBar=").append(localeBar).append(", CityLeft=");
    	sb.append(cityLeft).append(", CityRight=").append(cityRight).append(", Direction=");
    	sb.append(walkReversed).append(", WALK_FORWARD=").append(WALK_FORWARD).append(", WALK_BACK=");
    	sb.append(WALK_BACK).append(", WALK_STILL=").append(WALK_STILL).append(", WALK_SLEEP=");
    	sb.append(WALK_SLEEP).append(", WALK_DUEL_FIGHT=").append(WALK_DUEL_FIGHT).append(", WALK_DUEL_TRAINING=");
    	sb.append(WALK_DUEL_TRAINING).append(", WALK_DUEL_BOSS=").append(WALK_DUEL_BOSS).append(", WALK_DUEL_REID=");
    	sb.append(WALK_DUEL_REID).append(", WALK_DUEL_DUNGEON=").append(WALK_DUEL_DUNGEON).append(", WALK_DUEL=");
    	sb.append(WALK_DUEL).append(", WALK_TRADER=").append(WALK_TRADER).append(", WALK_DEAD=");
    	sb.append(WALK_DEAD).append(", WALK_DUEL_MULTI=").append(WALK_DUEL_MULTI).append(", WALK_DUEL_ICONS=");
    	sb.append(Arrays.toString(WALK_DUEL_ICONS)).append(", WALK_DUEL_MAX=").append(walkDuelMax).append(", GodPowerLayout=");
    	sb.append(godPowerLayout).append(", HealthLayout=").append(healthLayout).append(", InventoryLayout=");
    	sb.append(inventoryLayout).append(", QuestProgressLayout=").append(questProgressLayout).append(", DiaryLayout=");
    	sb.append(diaryLayout).append(", LocaleLayout=").append(localeLayout).append(", MapIcon=");
    	sb.append(mapIcon).append(", FontSize=").append(fontSize).append(", GraphicsSize=");
    	sb.append(graphicsSize).append(", IconSize=").append(iconSize).append(", col2=");
    	sb.append(col2).append(", TrophyToastListener=").append(trophyToastListener).append(", TrophyDismissListener=");
    	sb.append(trophyDismissListener).append(", TrophyListener=").append(trophyListener).append(", GodArrowLeftListener=");
    	sb.append(godArrowLeftListener).append(", GodArrowRightListener=").append(godArrowRightListener).append("]");
    	return sb.toString();
    }
}
