/*
 * Robolectric tests that place both widget sizes through the shadow AppWidgetManager and read back
 * what their providers drew: the texts, the fuel bitmap, and the click that opens MainApp. They
 * also cover the two refresh paths, UiManager.forceUiRefresh and an APPWIDGET_UPDATE broadcast
 * aimed at one provider. setUp fixes a 57% discharging reading and a full discharge history, so
 * the expected strings can be derived.
 */
package com.belvotor.batteryleft.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.TestSupport;
import com.belvotor.batteryleft.app.MainApp;
import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.ui.UiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Native graphics mode gives the bitmap real pixels, which the pixel checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		// The readings are static and must start from the reset state before being set below.
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		BatteryDataFF.scale = 100;
		BatteryDataFF.level = 57;
		BatteryDataFF.batteryStatus = "Discharging";
		// This records 100 levels over 30000 s, which is 300 s per level. At 57% that leaves 57 ×
		// 300 = 17100 s, shown as 4h 45m, and a history covering all levels gives Accurate.
		BatteryDataFF.getInstance(app).storeDischargeTime(100, 0, 30000, false);
	}

	/**
	 * Looks up the widget's current view and reads a TextView's text; the id must belong to a
	 * TextView.
	 */
	private String text(int widget, int id) {
		return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
	}

	@Test
	public void placedWidgetsShowTheTextsAndTheFuel() {
		// createWidget inflates each layout and runs its provider's update, so the views are
		// filled before the first check.
		int[] placed = {widgets.createWidget(WidgetSmall.class, R.layout.widget_battery_small),
				widgets.createWidget(WidgetLarge.class, R.layout.widget_battery_large)};
		for (int widget : placed) {
			assertEquals("4h 45m", text(widget, R.id.hours));
			assertEquals("57%", text(widget, R.id.percent));
			assertEquals("Accurate", text(widget, R.id.definition));
			View view = widgets.getViewFor(widget);
			Bitmap fuel = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.FuelBitmap)).getDrawable()).getBitmap();
			assertEquals(288, fuel.getWidth());
			// 57% of the fuel area (18..260) is filled; the frame around it is the background's
			assertEquals(255, Color.alpha(fuel.getPixel(100, 70)));
			// The fill ends near x = 18 + 0.57 × 242 ≈ 156, so x = 100 is opaque and x = 200 is
			// transparent.
			assertEquals(0, Color.alpha(fuel.getPixel(200, 70)));
			assertEquals(Color.rgb(66, 66, 66), fuel.getPixel(5, 70));

			view.findViewById(R.id.widget).performClick();
			// getNextStartedActivity consumes the intent, so each loop pass sees only its own
			// click.
			assertEquals(MainApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		BatteryDataFF.level = 40;
		UiManager.forceUiRefresh(app);
		// Idling runs the queued refresh work; without it, the views would still show 57%.
		TestSupport.idle();
		assertEquals("40%", text(placed[0], R.id.percent));
		assertEquals("40%", text(placed[1], R.id.percent));

		BatteryDataFF.level = 30;
		// The broadcast names only the large provider and only its id, so only that widget is
		// checked afterwards.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app, WidgetLarge.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{placed[1]}));
		TestSupport.idle();
		assertEquals("30%", text(placed[1], R.id.percent));
	}
}
