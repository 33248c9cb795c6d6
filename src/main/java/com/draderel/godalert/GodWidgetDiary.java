/*
 * Configures a single-hero diary widget. On every broadcast, onReceive sets the layout and passes
 * the intent to the GodWidgetProvider base. It then refreshes every placed instance of this class
 * through onUpdate, which fills in the counts and view id arrays before delegating to the base
 * update.
 */
package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class GodWidgetDiary extends GodWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		layoutId = R.layout.widget_diary;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetDiary.class));
		// Ids are looked up for this class only, so instances of the other widget classes are not
		// refreshed here.
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		layoutId = R.layout.widget_diary;
		heroLayoutCount = 1;
		heroNameCount = 1;
		diaryCount = 1;

		headIds = new int[] {
				R.id.WidgetHead1};
		
		containerIds = new int[] {
				R.id.MainLayout,
				R.id.WidgetHeadLayout1};

		itemIds = new int[] {
				R.id.WidgetHeroLayout1};

		// Every field is assigned above this call, so the base update runs with this widget's
		// values in place.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
