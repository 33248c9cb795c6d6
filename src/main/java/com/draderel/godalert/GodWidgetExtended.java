/*
 * Configures a one-hero widget that shows every detail section, from diary, health and god power
 * to gold, locale and status, each with a count of 1. Details and journal mode are on, and the
 * journal is capped at ten lines. onReceive sets the layout, hands the intent to the
 * GodWidgetProvider base, then rebuilds every instance of this class by calling onUpdate. onUpdate
 * assigns all fields and id arrays and only then calls the base update.
 */
package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class GodWidgetExtended extends GodWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		layoutId = R.layout.widget_extended;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetExtended.class));
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		layoutId = R.layout.widget_extended;
		heroLayoutCount = 1;
		heroNameCount = 1;
		diaryCount = 1;
		healthCount = 1;
		godPowerCount = 1;
		inventoryCount = 1;
		questCount = 1;
		questAssignCount = 1;
		levelCount = 1;
		goldCount = 1;
		localeCount = 1;
		statusCount = 1;
		showDetails = true;
		journalMode = true;
		journalLineLimit = 10;

		containerIds = new int[] {
				R.id.MainLayout,
				R.id.WidgetHeadLayout};

		headIds = new int[] {
				R.id.relativeLayout5};
		
		// Eight section layouts for the one hero: the first four end in 1, and the last four are
		// generic LinearLayout ids.
		itemIds = new int[] {
				R.id.WidgetGodPowerLayout1,
				R.id.WidgetHealthLayout1,
				R.id.WidgetInventoryLayout1,
				R.id.WidgetQuestLayout1,
				R.id.LinearLayout04,
				R.id.LinearLayout06,
				R.id.LinearLayout01,
				R.id.LinearLayout07};

		// All configuration is assigned above this call, so the base update sees this widget's
		// values.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
