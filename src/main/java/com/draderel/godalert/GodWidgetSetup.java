/*
 * Configuration screen shown when a widget is placed. It starts with a cancelled result, reads the
 * widget id and its provider info, and builds arrays of width and height radio buttons indexed by
 * cell count. The OK button's WidgetSizeClickListener receives this activity, both arrays and the
 * screen density, and the rest of the setup continues there.
 */
package com.draderel.godalert;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;
import android.widget.RadioButton;

/**Configure activity of the map widget: asks for its size in cells.*/
public class GodWidgetSetup extends Activity {
	AppWidgetProviderInfo info;
	/**
	 * Read from the launching intent in onCreate; it falls back to INVALID_APPWIDGET_ID when the
	 * extra is absent.
	 */
	int appWidgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaving with back drops the new widget.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_setup);

		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);

		// Index is the cell count; index 0 is never read.
		RadioButton[] widths = { null, (RadioButton) findViewById(R.id.SetupWidth1), (RadioButton) findViewById(R.id.SetupWidth2),
			(RadioButton) findViewById(R.id.SetupWidth3), (RadioButton) findViewById(R.id.SetupWidth4) };
		RadioButton[] heights = { null, (RadioButton) findViewById(R.id.SetupHeight1), (RadioButton) findViewById(R.id.SetupHeight2),
			(RadioButton) findViewById(R.id.SetupHeight3), (RadioButton) findViewById(R.id.SetupHeight4) };

		findViewById(R.id.SetupOk).setOnClickListener(
			new WidgetSizeClickListener(this, widths, heights, getResources().getDisplayMetrics().density));
	}
}
