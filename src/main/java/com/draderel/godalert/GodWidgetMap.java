package com.draderel.godalert;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

@SuppressWarnings("unused")
public class GodWidgetMap extends GodWidgetProvider
{
	/**
	 * Holds the phrase data version that mapBitmap was rendered for. A different version forces a re-render.
	 */
	private static String cachedPhraseVersion = "";
	/**
	 * Static so the rendered map outlives each receiver instance, since Android creates a fresh
	 * one per broadcast.
	 */
	private static Bitmap mapBitmap = null;
	/**
	 * Created once and drawn over on every update. At ARGB_4444 it takes 2 bytes per pixel, so a
	 * 512-pixel canvas costs 512 × 512 × 2 = 512 KB.
	 */
	private static Bitmap heroOverlayBitmap = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		layoutId = R.layout.widget_map;
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int []appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GodWidgetMap.class));
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// With no placed instances nothing is rendered, and the base update is skipped too.
		if (appWidgetIds.length <= 0) return;

		layoutId = R.layout.widget_map;
		heroLayoutCount = 1;

		containerIds = new int[] {
				R.id.MainLayout};

		headIds = new int[] {
				R.id.WidgetMapTitleLayout};
		
		itemIds = new int[] {
				R.id.relativeLayout1};

		// Render the basic map
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		String phraseVersion = PhraseCache.getPhraseVersion(context);
		// The old bitmap is recycled when the phrase data version changes, so its pixel memory is
		// freed before a new map is rendered.
		if (!phraseVersion.equals(cachedPhraseVersion) && mapBitmap != null)
		{
			mapBitmap.recycle();
			mapBitmap = null;
		}
		if (mapBitmap == null)
		{
			mapBitmap = (new MapRenderer(context)).renderMap(Bitmap.Config.ARGB_4444);
			cachedPhraseVersion = phraseVersion;
		}
		views.setImageViewBitmap(R.id.MapMainImage, mapBitmap);
		appWidgetManager.updateAppWidget(appWidgetIds, views);

		// Render the hero info
		// A full update replaces the last views the widget got, so this one carries the map too.
		RemoteViews views2 = new RemoteViews(context.getPackageName(), layoutId);
		views2.setImageViewBitmap(R.id.MapMainImage, mapBitmap);
		if (heroData != null)
		{
			MapRenderer mapRenderer = new MapRenderer(context);
			MapHero heroHead = null;
			// Each hero is inserted into the list headed by heroHead, and insertMap returns the
			// new head.
			for (int i = 0; i < heroData.size(); i++)
			{
				Hero hero = heroData.getHero(i);
				MapHero newHero = new MapHero(hero, context);
				if (heroHead != null)
				{
					newHero = heroHead.insertMap(newHero);
				}
				heroHead = newHero;
			}
			if (heroHead != null)
			{
				if (heroOverlayBitmap == null)
				{
					heroOverlayBitmap = Bitmap.createBitmap(mapRenderer.canvasSize, mapRenderer.canvasSize, Bitmap.Config.ARGB_4444);
				}
				// unpile runs on the complete list, before any marker is drawn.
				heroHead.unpile(context);
				mapRenderer.drawMarkers(heroOverlayBitmap, heroHead);
			}
		}
		// Checked apart from heroData, so an overlay drawn in an earlier update is still sent when
		// heroData is null or empty.
		if (heroOverlayBitmap != null)
		{
			views2.setImageViewBitmap(R.id.MapHeroOverlay, heroOverlayBitmap);
			appWidgetManager.updateAppWidget(appWidgetIds, views2);
		}

		// The base update runs only after both images have been sent.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
