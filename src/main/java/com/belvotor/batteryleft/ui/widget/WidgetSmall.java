package com.belvotor.batteryleft.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.RemoteViews;

import com.belvotor.batteryleft.BootUpService;
import com.belvotor.batteryleft.R;

/**
 * Small widget. One RemoteViews is built per update and shared by every instance.
 */
public class WidgetSmall extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// make sure the battery / activity service are alive
		BootUpService.startMe(context);
		
		// With no instances placed, nothing is built.
		if (appWidgetIds.length > 0) {
			// The fuel area is in the 144x72 design coordinates. buildView scales it to the
			// background bitmap.
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutId());
			WidgetHelpers.buildView(context, updateViews,
				// left, top, right, bottom
				new Rect(9, 3, 130, 67),
				new Point(144, 72));

			WidgetHelpers.getTextValue(context, "bottom_text", "accuracy");
			
			final int N = appWidgetIds.length;			
			for (int i=0; i<N; i++) {
				int widgetId = appWidgetIds[i];
				appWidgetManager.updateAppWidget(widgetId, updateViews);
			} 
		}
	}
	
	/**
	 * The layout the widget is drawn into; WidgetLarge draws the same view into its own.
	 */
	protected int getLayoutId() {
		return R.layout.widget_battery_small;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		// notification received. Update the view
		if (action != null && action.equals(WidgetHelpers.UPDATE_ACTION)) {
			final AppWidgetManager appMana = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appMana.getAppWidgetIds(new ComponentName(context, getClass()));
			onUpdate(context, appMana, appWidgetIds);
		} else {
			// Let the parent class handle the other intents
			super.onReceive(context, intent);
		}
	}
}
