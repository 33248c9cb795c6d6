/*
 * Configures a three-hero widget with health, god power, inventory, quest and status sections per
 * hero, details shown, and no diary entries. onReceive sets the layout, passes the intent to the
 * GodWidgetProvider base, then calls onUpdate for all instances of this class. onUpdate sets every
 * count to 3 and fills the id arrays before delegating.
 */
package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class GodWidgetHero3 extends GodWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		layoutId = R.layout.widget_hero3;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetHero3.class));
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		layoutId = R.layout.widget_hero3;
		heroLayoutCount = 3;
		heroNameCount = 3;
		diaryCount = 0;
		healthCount = 3;
		godPowerCount = 3;
		inventoryCount = 3;
		questCount = 3;
		statusCount = 3;
		showDetails = true;

		// MainLayout plus one head container per hero: 1 + 3 = 4 entries.
		containerIds = new int[] {
				R.id.MainLayout,
				R.id.WidgetHeadLayout,
				R.id.WidgetHeadLayout2,
				R.id.WidgetHeadLayout3};

		// One head id per hero, in hero order.
		headIds = new int[] {
				R.id.relativeLayout5,
				R.id.RelativeLayout01,
				R.id.RelativeLayout01b};
		
		// Four section layouts per hero in hero order, so 3 × 4 = 12; hero 2 starts at entry 4 and
		// hero 3 at entry 8.
		itemIds = new int[] {
				R.id.WidgetGodPowerLayout1,
				R.id.WidgetHealthLayout1,
				R.id.WidgetInventoryLayout1,
				R.id.WidgetQuestLayout1,
				R.id.WidgetGodPowerLayout2,
				R.id.WidgetHealthLayout2,
				R.id.WidgetInventoryLayout2,
				R.id.WidgetQuestLayout2,
				R.id.WidgetGodPowerLayout3,
				R.id.WidgetHealthLayout3,
				R.id.WidgetInventoryLayout3,
				R.id.WidgetQuestLayout3};

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
