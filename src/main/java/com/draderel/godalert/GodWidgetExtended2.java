/*
 * Configures a two-hero version of the extended widget: every section count is 2, details and
 * journal mode are on, and the journal is capped at ten lines. onReceive sets the layout, lets the
 * GodWidgetProvider base handle the intent, then refreshes all instances of this class through
 * onUpdate. onUpdate assigns the fields and id arrays before calling the base update.
 */
package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class GodWidgetExtended2 extends GodWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		layoutId = R.layout.widget_extended2;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetExtended2.class));
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		layoutId = R.layout.widget_extended2;
		heroLayoutCount = 2;
		heroNameCount = 2;
		diaryCount = 2;
		healthCount = 2;
		godPowerCount = 2;
		inventoryCount = 2;
		questCount = 2;
		questAssignCount = 2;
		levelCount = 2;
		goldCount = 2;
		localeCount = 2;
		statusCount = 2;
		showDetails = true;
		journalMode = true;
		journalLineLimit = 10;

		// MainLayout plus one head container per hero, so two heroes give three entries.
		containerIds = new int[] {
				R.id.MainLayout,
				R.id.WidgetHeadLayout,
				R.id.WidgetHeadLayout2};

		// One head id per hero, in the same order as the head containers after MainLayout.
		headIds = new int[] {
				R.id.relativeLayout5,
				R.id.relativeLayout5a};
		
		// Eight ids per hero, so 2 × 8 = 16 in all; the second hero's set mirrors the first and
		// ends in 2 or a.
		itemIds = new int[] {
				R.id.WidgetGodPowerLayout1,
				R.id.WidgetHealthLayout1,
				R.id.WidgetInventoryLayout1,
				R.id.WidgetQuestLayout1,
				R.id.LinearLayout04,
				R.id.LinearLayout06,
				R.id.LinearLayout01,
				R.id.LinearLayout07,
				R.id.WidgetGodPowerLayout2,
				R.id.WidgetHealthLayout2,
				R.id.WidgetInventoryLayout2,
				R.id.WidgetQuestLayout2,
				R.id.LinearLayout04a,
				R.id.LinearLayout06a,
				R.id.LinearLayout01a,
				R.id.LinearLayout07a};

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
