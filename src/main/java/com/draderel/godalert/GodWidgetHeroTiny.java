/*
 * Configures the smallest single-hero widget, with health, god power, inventory and quest counts
 * of 1 and details off. onReceive sets the layout, hands the intent to the GodWidgetProvider base,
 * then refreshes every instance of this class through onUpdate. onUpdate sets the fields and id
 * arrays before the base update.
 */
package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class GodWidgetHeroTiny extends GodWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		layoutId = R.layout.widget_hero_tiny;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetHeroTiny.class));
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		layoutId = R.layout.widget_hero_tiny;
		heroLayoutCount = 1;
		heroNameCount = 1;
		diaryCount = 0;
		healthCount = 1;
		godPowerCount = 1;
		inventoryCount = 1;
		questCount = 1;
		showDetails = false;

		containerIds = new int[] {
				R.id.MainLayout,
				R.id.WidgetHeadLayout};

		headIds = new int[] {
				R.id.relativeLayout5};
		
		// A single tiny layout id stands here in place of the four separate section layouts that
		// the other one-hero widgets list.
		itemIds = new int[] {
				R.id.WidgetTinyLayout1};

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
