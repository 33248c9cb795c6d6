/*
 * Configures a single-hero widget with health, god power, inventory, quest and status sections,
 * details shown, and a diary count of 0. onReceive sets the layout, hands the intent to the
 * GodWidgetProvider base, then refreshes all instances of this class via onUpdate. onUpdate
 * assigns its fields and id arrays before the base update runs.
 */
package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class GodWidgetHero extends GodWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		layoutId = R.layout.widget_hero;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetHero.class));
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		layoutId = R.layout.widget_hero;
		heroLayoutCount = 1;
		heroNameCount = 1;
		// The diary count is set to 0 explicitly, so this widget gets no diary entries.
		diaryCount = 0;
		healthCount = 1;
		godPowerCount = 1;
		inventoryCount = 1;
		questCount = 1;
		statusCount = 1;
		showDetails = true;

		containerIds = new int[] {
				R.id.MainLayout,
				R.id.WidgetHeadLayout};

		headIds = new int[] {
				R.id.relativeLayout5};
		
		// Four section layouts for the one hero.
		itemIds = new int[] {
				R.id.WidgetGodPowerLayout1,
				R.id.WidgetHealthLayout1,
				R.id.WidgetInventoryLayout1,
				R.id.WidgetQuestLayout1};

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
