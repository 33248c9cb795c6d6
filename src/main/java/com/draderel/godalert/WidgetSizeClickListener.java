/*
 * Turns the chosen width and height radio buttons into the widget's minimum size and closes the
 * setup screen with a success result.
 */
package com.draderel.godalert;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

final class WidgetSizeClickListener implements View.OnClickListener {
    final GodWidgetSetup setup;
    private final RadioButton[] widthButtons;
    private final RadioButton[] heightButtons;
    private final float density;

    WidgetSizeClickListener(GodWidgetSetup owner, RadioButton[] widths, RadioButton[] heights, float density) {
        setup = owner;
        widthButtons = widths;
        heightButtons = heights;
        this.density = density;
    }

    @Override
    public final void onClick(View v) {
        int heightCount = 1;
        int widthCount = 1;

        // Starts at 1, so button 0 is never read and each count defaults to 1; the last checked
        // button wins, and heightButtons is indexed up to widthButtons' length.
        for (int w = 1; w < widthButtons.length; ++w) {
            if (widthButtons[w].isChecked()) {
                widthCount = w;
            }
            if (heightButtons[w].isChecked()) {
                heightCount = w;
            }
        }

        // 70 per cell minus 30, in dp, times density gives pixels: 2 cells at density 1.5 give
        // 165.
        final int displayWidthSize = (int) (density * (70 * widthCount - 30));
        final int displayHeightSize = (int) (density * (70 * heightCount - 30));

        setup.info.minWidth = displayWidthSize;
        setup.info.minHeight = displayHeightSize;

        Intent resultValue = new Intent();
        // The widget id in the result tells the host which widget this setup configured.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, setup.appWidgetId);

        setup.setResult(Activity.RESULT_OK, resultValue);
        setup.finish();
    }
}
