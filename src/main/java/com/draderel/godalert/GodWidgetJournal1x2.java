/*
 * Configures a one-hero journal widget on the journal1 layout, capped at 30 journal lines.
 * onReceive passes the intent to the GodWidgetProvider base, then refreshes all instances of this
 * class through onUpdate. onUpdate assigns the fields and id arrays before delegating.
 */
package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class GodWidgetJournal1x2 extends GodWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		layoutId = R.layout.widget_diary;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetJournal1x2.class));
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		layoutId = R.layout.widget_journal1;
		heroLayoutCount = 1;
		heroNameCount = 1;
		journalCount = 1;
		// Twice the 15-line cap of the basic one-hero journal widget.
		journalLineLimit = 30;

		headIds = new int[] {
				R.id.WidgetHead1};
		
		containerIds = new int[] {
				R.id.MainLayout,
				R.id.WidgetHeadLayout1};

		itemIds = new int[] {
				R.id.WidgetHeroLayout1};

		// Every field is assigned above, so the base update runs with this widget's values.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
