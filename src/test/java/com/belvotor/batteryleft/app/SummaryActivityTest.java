/*
 * Checks the summary tab: its six value fields refreshed from a battery broadcast, the upgrade
 * button for non-pro and pro, the battery info screen fed by the sticky broadcast, and the history
 * and usage buttons. setUp starts BootUpService for every test before any activity is built. The
 * times asserted are traced from one stored drop of 30000 s over 100 levels, 300 s a level.
 */
package com.belvotor.batteryleft.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.belvotor.batteryleft.BootUpService;
import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.TestSupport;
import com.belvotor.batteryleft.data.BatteryDataFF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		Robolectric.buildService(BootUpService.class).create().startCommand(0, 1);
	}

	/**
	 * Reads a field's text by view id; every summary value is a TextView.
	 */
	private String text(SummaryActivity summary, int id) {
		return ((TextView) summary.findViewById(id)).getText().toString();
	}

	@Test
	public void batteryBroadcastRefreshesTheSixValues() {
		SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
		// Before any battery broadcast the percent field holds the placeholder wait....
		assertEquals("wait...", text(summary, R.id.SystemPercent));
		// 300 s for every level from 100 down to 0
		BatteryDataFF.getInstance(summary).storeDischargeTime(100, 0, 30000, false);

		// A sticky broadcast at level 57 and discharging drives the refresh, as the system battery
		// intent would.
		summary.sendStickyBroadcast(TestSupport.battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING));
		TestSupport.idle();

		assertEquals("57%", text(summary, R.id.SystemPercent));
		// With readings at every level the estimated percent equals the system one.
		assertEquals("57%", text(summary, R.id.EstimatedPercent));
		// 30000 s in all less 300 s for each of the 43 levels gone: 17100 s
		assertEquals("4h 45m", text(summary, R.id.TimeLeft));
		// Only the shape is checked, hours:minutes then a or p, because the time of death depends
		// on the current clock.
		assertTrue(text(summary, R.id.TimeDead).matches("\\d+:\\d\\d[ap]"));
		// A full battery is 100 levels x 300 s = 30000 s, shown as 8:20 in hours and minutes.
		assertEquals("8:20", text(summary, R.id.FullBatteryLife));
		// One reading at every level from 100 down to 0 is expected to rate as Accurate.
		assertEquals("Accurate", text(summary, R.id.Accuracy));
	}

	@Test
	public void upgradeOpensTheStoreForNonProAndIsHiddenForPro() {
		SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
		View upgrade = summary.findViewById(R.id.btn_upgrade);
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		// For non-pro the click starts a store intent for the pro package's details page.
		upgrade.performClick();
		Intent store = shadowOf(summary).getNextStartedActivity();
		assertEquals("market://details?id=com.belvotor.batteryleftpro", store.getDataString());

		TestSupport.makePro();
		// The hidden button is checked on a freshly built screen, after makePro.
		summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
		assertEquals(View.GONE, summary.findViewById(R.id.btn_upgrade).getVisibility());
	}

	@Test
	public void batteryInfoShowsTheBroadcast() {
		// The broadcast is sent sticky before the activity exists, so the info screen can only get
		// it from the sticky copy.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				TestSupport.battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING));
		SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
		summary.findViewById(R.id.BatteryInfoButton).performClick();
		Intent started = shadowOf(summary).getNextStartedActivity();
		assertEquals(BatteryInfo.class.getName(), started.getComponent().getClassName());

		// The intent the button started is used to build BatteryInfo, so whatever it carries
		// reaches that screen.
		BatteryInfo info = Robolectric.buildActivity(BatteryInfo.class, started).setup().get();
		TestSupport.idle();
		assertEquals("Status: Discharging", ((TextView) info.findViewById(R.id.status)).getText().toString());
		assertEquals("Level: 57", ((TextView) info.findViewById(R.id.level)).getText().toString());
		// Voltage, temperature, health and technology come from TestSupport.battery along with
		// level and status.
		assertEquals("Voltage: 3900mV", ((TextView) info.findViewById(R.id.voltage)).getText().toString());
		assertEquals("Temperature: 30.5°C", ((TextView) info.findViewById(R.id.temperature)).getText().toString());
		assertEquals("Health: Good", ((TextView) info.findViewById(R.id.health)).getText().toString());
		assertEquals("Technology: Li-ion", ((TextView) info.findViewById(R.id.technology)).getText().toString());
	}

	@Test
	public void historyStartsTheSettingsScreenOrSaysItIsNotSupported() {
		SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
		summary.findViewById(R.id.BatteryHistoryButton).performClick();
		// The history button starts a component of the system settings package by class name.
		assertEquals("com.android.settings.battery_history.BatteryHistory",
				shadowOf(summary).getNextStartedActivity().getComponent().getClassName());

		// From here, starting an activity that nothing resolves fails, which turns the usage
		// button's action into its not-supported dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		summary.findViewById(R.id.BatteryUsageButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Battery Usage", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("doesn't support battery usage"));
	}
}
