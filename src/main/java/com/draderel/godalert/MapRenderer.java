/*
 * Renders the map widget in two layers. renderMap paints a fixed background: a green fill, then
 * city icons and centred city names read from the GP_CITIES phrase sets. drawMarkers repaints a
 * separate transparent overlay with one sprite and one label for each MapHero of a linked list.
 * Both layers are canvasSize square bitmaps, and every position on them uses the same computeScale
 * factor, so the overlay lines up with the background.
 */
package com.draderel.godalert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws the map widget's images. Map coordinates (MAP_X, MAP_Y of GP_CITIES, MapHero positions)
 * are units of a 256 unit square, drawn at computeScale pixels per unit.
 */
public class MapRenderer {
	/**Width and height of the map bitmaps in pixels*/
	int canvasSize;
	private final Context context;

	public MapRenderer(Context context) {
		this.context = context;
		// With density 1 this gives 256 pixels; with density 2 the scale is capped at 1.5, giving
		// 384.
		canvasSize = (int) (256 * computeScale(context));
	}

	/**
	 * Pixels per map unit: the display density, at most 1.5. ARGB_4444 bitmaps are made as
	 * ARGB_8888 since KitKat, and a 384 pixel canvas (576 KB) still fits a widget update.
	 */
	public static float computeScale(Context context) {
		return Math.min(context.getResources().getDisplayMetrics().density, 1.5f);
	}

	/**Label paint; size is a scale factor (1 gives 12 pixel text).*/
	public static Paint createTextPaint(float size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(12 * size);
		return paint;
	}

	/**The background with every city of GP_CITIES and its name; the first city is the capital.*/
	public Bitmap renderMap(Bitmap.Config config) {
		float scale = computeScale(context);
		Bitmap map = Bitmap.createBitmap(canvasSize, canvasSize, config);
		Canvas canvas = new Canvas(map);
		canvas.drawColor(Color.rgb(46, 74, 46));

		int count = PhraseCache.countPhraseSetsById(context, R.string.GP_CITIES);
		for (int i = 0; i < count; i++) {
			// parseIntSafe turns each phrase value into map units, and scale turns those into
			// pixels: MAP_X 100 at scale 1.5 draws at x 150.
			float x = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, i, R.string.MAP_X)) * scale;
			float y = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, i, R.string.MAP_Y)) * scale;
			float size = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, i, R.string.MAP_SCALE_PERCENT)) / 100f;
			// A city is never drawn larger than its icon: a MAP_SCALE_PERCENT of 150 gives 1.5,
			// which is cut to 1.
			if (size > 1) size = 1;

			Bitmap icon = BitmapFactory.decodeResource(context.getResources(), PhraseCache.mapIcons[i == 0 ? 4 : 0]);
			float w = icon.getWidth() * size / 2;
			float h = icon.getHeight() * size / 2;
			// The destination rectangle is centred on the city: a 32 pixel icon at size 0.5 spans
			// x-8 to x+8.
			canvas.drawBitmap(icon, null, new RectF(x - w, y - h, x + w, y + h), null);

			Paint paint = createTextPaint(scale * size);
			paint.setColor(Color.LTGRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			// ascent() is negative, so subtracting it puts the top of the text at the icon's
			// bottom edge, and the name sits just below the icon.
			canvas.drawText(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, i, R.string.MAP_TOWN), x, y + h - paint.ascent(), paint);
		}
		return map;
	}

	/**Clears the overlay and draws each hero of the list: its sprite and, below it, its name.*/
	public void drawMarkers(Bitmap overlay, MapHero head) {
		float scale = computeScale(context);
		// The overlay bitmap is reused between calls, so erasing it first stops markers at earlier
		// positions from staying visible.
		overlay.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(overlay);

		for (MapHero hero = head; hero != null; hero = hero.getNext()) {
			// Heroes without data have no name and no place
			if (hero.getName().length() == 0) continue;

			float x = hero.getX() * scale;
			float y = hero.getY() * scale;
			Bitmap sprite = BitmapFactory.decodeResource(context.getResources(), hero.getSpriteId());
			float w = sprite.getWidth() * hero.getScale() / 2;
			float h = sprite.getHeight() * hero.getScale() / 2;
			canvas.drawBitmap(sprite, null, new RectF(x - w, y - h, x + w, y + h), null);

			// The name starts at the hero's x, as MapHero.unpile measures it
			Paint paint = createTextPaint(scale * hero.getScale());
			paint.setColor(hero.getTextColor());
			canvas.drawText(hero.getName(), x, y + h - paint.ascent() + hero.getTextShift(), paint);
		}
	}
}
