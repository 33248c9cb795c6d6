/*
 * Configures a two-hero widget with health, god power, inventory, quest and status sections for
 * each hero, details shown, and a diary count of 0. onReceive sets the layout, hands the intent to
 * the GodWidgetProvider base, then refreshes all instances of this class through onUpdate.
 * onUpdate sets every count to 2 and builds the id arrays before the base update.
 */
package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class GodWidgetHero2 extends GodWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		layoutId = R.layout.widget_hero2;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetHero2.class));
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		layoutId = R.layout.widget_hero2;
		heroLayoutCount = 2;
		heroNameCount = 2;
		diaryCount = 0;
		healthCount = 2;
		godPowerCount = 2;
		inventoryCount = 2;
		questCount = 2;
		statusCount = 2;
		showDetails = true;

		// MainLayout followed by one head container per hero, three entries for two heroes.
		containerIds = new int[] {
				R.id.MainLayout,
				R.id.WidgetHeadLayout,
				R.id.WidgetHeadLayout2};

		headIds = new int[] {
				R.id.relativeLayout5,
				R.id.RelativeLayout01};
		
		// Four section layouts per hero, grouped by hero: entries 0 to 3 belong to hero 1 and
		// entries 4 to 7 to hero 2.
		itemIds = new int[] {
				R.id.WidgetGodPowerLayout1,
				R.id.WidgetHealthLayout1,
				R.id.WidgetInventoryLayout1,
				R.id.WidgetQuestLayout1,
				R.id.WidgetGodPowerLayout2,
				R.id.WidgetHealthLayout2,
				R.id.WidgetInventoryLayout2,
				R.id.WidgetQuestLayout2};

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
