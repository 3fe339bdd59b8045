/*
 * Robolectric tests of WidgetHelpers that set BatteryDataFF's static readings and its stored
 * discharge history, then check three things: the accuracy band, the text given for each value
 * type, and the hours:minutes formatting. Each test starts from TestSupport.reset, so no values
 * leak in from an earlier test.
 */
package com.belvotor.batteryleft.ui.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belvotor.batteryleft.TestSupport;
import com.belvotor.batteryleft.data.BatteryDataFF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetHelpersTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		// BatteryDataFF's readings are static fields that outlive a test, so the reset must come
		// before anything is read or stored.
		TestSupport.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void accuracyBandsFollowTheDistinctLevels() {
		BatteryDataFF data = BatteryDataFF.getInstance(context);
		// The bands are checked against the total number of levels covered so far, not against the
		// size of each step: 1 is Inaccurate, 2 and 19 are Rough, 20 and 98 are Moderate, and 99
		// is Accurate.
		String[] bands = {"Inaccurate", "Rough", "Rough", "Moderate", "Moderate", "Accurate"};
		int[] levels = {1, 2, 19, 20, 98, 99};
		int from = 100;
		for (int i = 0; i < levels.length; i++) {
			// Each call picks up where the last one stopped and runs down to 100 - levels[i] at
			// 300 s per level. For example, the third step runs from 98 to 81 over 300 × 17 = 5100
			// s, which brings the total to 19 levels.
			data.storeDischargeTime(from, 100 - levels[i], 300 * (from - 100 + levels[i]), false);
			from = 100 - levels[i];
			assertEquals(levels[i] + " levels", bands[i], WidgetHelpers.getAccuracy(context));
		}
	}

	@Test
	public void textValueTypes() {
		// No level has been set since the reset, so every type falls back to the waiting text.
		assertEquals("wait...", WidgetHelpers.getTextValue(context, "unknown", "system"));
		assertEquals("wait...", WidgetHelpers.getTextValue(context, "unknown", "estimated"));
		assertEquals("wait...", WidgetHelpers.getTextValue(context, "unknown", "fullcharge"));

		BatteryDataFF.level = 57;
		BatteryDataFF.scale = 100;
		// volt is in millivolts, and temp is in tenths of a degree Celsius.
		BatteryDataFF.volt = 3850;
		BatteryDataFF.temp = 305;
		BatteryDataFF.batteryStatus = "Discharging";
		assertEquals("57%", WidgetHelpers.getTextValue(context, "unknown", "system"));
		assertEquals("57%", WidgetHelpers.getTextValue(context, "unknown", "estimated"));
		assertEquals("3850mV", WidgetHelpers.getTextValue(context, "unknown", "voltage"));
		assertEquals("30.5°C", WidgetHelpers.getTextValue(context, "unknown", "tempc"));
		// 30.5 × 9 / 5 + 32 = 86.9.
		assertEquals("86.9°F", WidgetHelpers.getTextValue(context, "unknown", "tempf"));
		assertEquals("0:00", WidgetHelpers.getTextValue(context, "unknown", "fullcharge"));
		// This test has stored no discharge history, so the accuracy band is the lowest one.
		assertEquals("Inaccurate", WidgetHelpers.getTextValue(context, "unknown", "accuracy"));
		assertEquals("", WidgetHelpers.getTextValue(context, "unknown", "none"));
		// 3850 mV is half way from 3500 to 4200, mapped onto -1..100
		assertEquals("50%", WidgetHelpers.getTextValue(context, "unknown", "estimatedmv"));

		// The first argument names a preference key. Its stored value, voltage, is used in place
		// of the type passed last.
		context.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE).edit().putString("main_text", "voltage").commit();
		assertEquals("3850mV", WidgetHelpers.getTextValue(context, "main_text", "left"));

		// Charging just begun on USB at 50%: six hours for a full charge, half of it left
		BatteryDataFF.batteryStatus = "Charging";
		BatteryDataFF.level = 50;
		BatteryDataFF.startChargeLevel = 50;
		assertEquals("3h 00m", WidgetHelpers.getTextValue(context, "unknown", "left"));
		// While charging, the millivolt estimate gives an empty string.
		assertEquals("", WidgetHelpers.getTextValue(context, "unknown", "estimatedmv"));
	}

	@Test
	public void prettyPrintSecondsRoundsToTheMinute() {
		// 5430 s is 90.5 minutes and rounds to 91, shown as 1:31. Likewise, 3599 s rounds up to a
		// full hour.
		assertEquals("1:31", WidgetHelpers.prettyPrintSeconds(5430));
		assertEquals("0:00", WidgetHelpers.prettyPrintSeconds(0));
		assertEquals("1:00", WidgetHelpers.prettyPrintSeconds(3599));
	}
}
