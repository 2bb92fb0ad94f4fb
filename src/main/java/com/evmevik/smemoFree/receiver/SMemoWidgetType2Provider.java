/*
 * Handles widget events for this provider through WidgetUtil. Deleted ids are removed together,
 * and each updated id is redrawn by updateAppWidget, the same renderer the type-3 provider uses.
 */
package com.evmevik.smemoFree.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.evmevik.smemoFree.util.WidgetUtil;

public class SMemoWidgetType2Provider extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		// The whole id array is passed at once, after the framework's own onDeleted has run.
		WidgetUtil.removeWidget(context,
                appWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int appWidgetId : appWidgetIds) {
			WidgetUtil.updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}
}
