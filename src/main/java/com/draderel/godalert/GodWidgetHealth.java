/*
 * Configures a health widget that lists four heroes with details on, and sets only the hero
 * layout, name and health counts, each to 4. onReceive sets the layout, passes the intent to the
 * GodWidgetProvider base, then calls onUpdate for every instance of this class. onUpdate fills the
 * fields and id arrays before delegating to the base update.
 */
package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class GodWidgetHealth extends GodWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		layoutId = R.layout.widget_health;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetHealth.class));
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		layoutId = R.layout.widget_health;
		heroLayoutCount = 4;
		heroNameCount = 4;
		healthCount = 4;
		showDetails = true;

		containerIds = new int[] {
				R.id.MainLayout,
				R.id.WidgetHealthLayout};

		headIds = new int[] {
				R.id.DiaryTag};
		
		// One hero layout per hero, four in all, matching heroLayoutCount and healthCount.
		itemIds = new int[] {
				R.id.WidgetHeroLayout1,
				R.id.WidgetHeroLayout2,
				R.id.WidgetHeroLayout3,
				R.id.WidgetHeroLayout4};

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
