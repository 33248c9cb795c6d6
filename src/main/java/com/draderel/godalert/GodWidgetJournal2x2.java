/*
 * Configures a two-hero journal widget with a ten-line cap per configuration. onReceive passes the
 * intent to the GodWidgetProvider base, then refreshes all instances of this class through
 * onUpdate. onUpdate sets the journal2 layout, the counts and the id arrays before calling the
 * base update.
 */
package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class GodWidgetJournal2x2 extends GodWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		layoutId = R.layout.widget_diary;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetJournal2x2.class));
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		layoutId = R.layout.widget_journal2;
		heroLayoutCount = 2;
		heroNameCount = 2;
		journalCount = 2;
		journalLineLimit = 10;

		// One head id per hero, in the same order as the head containers after MainLayout.
		headIds = new int[] {
				R.id.WidgetHead1,
				R.id.WidgetHead2};
		
		containerIds = new int[] {
				R.id.MainLayout,
				R.id.WidgetHeadLayout1,
				R.id.WidgetHeadLayout2};

		// One hero layout per hero, two in all, matching heroLayoutCount.
		itemIds = new int[] {
				R.id.WidgetHeroLayout1,
				R.id.WidgetHeroLayout2};

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
