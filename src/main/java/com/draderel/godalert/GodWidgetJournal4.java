/*
 * Configures a four-hero journal widget with a ten-line cap, and it is the only one of these
 * widgets that sets a logTag. onReceive passes the intent to the GodWidgetProvider base, then
 * calls onUpdate for every instance of this class. onUpdate sets the journal4 layout, the counts
 * and the id arrays before delegating.
 */
package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class GodWidgetJournal4 extends GodWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		layoutId = R.layout.widget_diary;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetJournal4.class));
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		layoutId = R.layout.widget_journal4;
		// A tag value specific to this widget, assigned like the other fields before the base
		// update runs.
		logTag = ".journal4";
		heroLayoutCount = 4;
		heroNameCount = 4;
		journalCount = 4;
		journalLineLimit = 10;

		headIds = new int[] {
				R.id.WidgetHead1,
				R.id.WidgetHead2,
				R.id.WidgetHead3,
				R.id.WidgetHead4};
		
		// MainLayout plus one head container per hero: 1 + 4 = 5 entries.
		containerIds = new int[] {
				R.id.MainLayout,
				R.id.WidgetHeadLayout1,
				R.id.WidgetHeadLayout2,
				R.id.WidgetHeadLayout3,
				R.id.WidgetHeadLayout4};

		// Four hero layouts, one per hero, matching heroLayoutCount and journalCount.
		itemIds = new int[] {
				R.id.WidgetHeroLayout1,
				R.id.WidgetHeroLayout2,
				R.id.WidgetHeroLayout3,
				R.id.WidgetHeroLayout4};

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
