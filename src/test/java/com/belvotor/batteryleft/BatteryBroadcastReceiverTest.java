/*
 * Drives the battery receiver with sticky battery-changed broadcasts, then checks BatteryDataFF's
 * static fields, the stored readings, the calibration flag, the intermediate reader and the
 * outgoing broadcasts. setUp clears static state first and starts BootUpService before any
 * broadcast is sent. Time is never advanced: dropTo moves lastFullLevelTime back instead, so each
 * level change looks the given number of seconds after the one before.
 */
package com.belvotor.batteryleft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.IntermediateReader;
import com.belvotor.batteryleft.data.SettingsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryBroadcastReceiverTest {

	private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

	private Application app;
	private BatteryDataFF data;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		// BootUpService is created and started, with no flags and start id 1, before the first
		// battery broadcast.
		Robolectric.buildService(BootUpService.class).create().startCommand(0, 1);
		data = BatteryDataFF.getInstance(app);
	}

	private void battery(int level, int status) {
		// The broadcast is sticky, the same way the system sends battery state, and idle delivers
		// it before the caller asserts anything.
		app.sendStickyBroadcast(TestSupport.battery(level, status));
		TestSupport.idle();
	}

	/** The battery drops to this level the given seconds after the last change. */
	private void dropTo(int level, int seconds) {
		// The 1000L forces long arithmetic, so a large number of seconds cannot overflow int. For
		// example, 300 moves the timestamp back 300000 ms.
		BatteryDataFF.lastFullLevelTime -= seconds * 1000L;
		battery(level, DISCHARGING);
	}

	/**
	 * Lists the actions of all broadcasts sent so far, in the same order as getBroadcastIntents.
	 */
	private List<String> sent() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
		return actions;
	}

	@Test
	public void dischargeFromFullStoresReadingsForEachLevel() {
		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals("Full", BatteryDataFF.batteryStatus);
		battery(99, DISCHARGING);
		dropTo(98, 300);
		dropTo(96, 600);

		assertEquals("Discharging", BatteryDataFF.batteryStatus);
		assertEquals(96, BatteryDataFF.level);
		// 3900 is the fixed voltage extra in TestSupport.battery.
		assertEquals(3900, BatteryDataFF.volt);
		// Trace: the step from 100 to 99 stores nothing, 99 to 98 after 300 s stores one reading,
		// and 98 to 96 after 600 s is split into two readings of 300 s each, one per level.
		assertEquals(Arrays.asList("97-96,300", "98-97,300", "99-98,300"), TestSupport.readings(data));
		assertTrue(sent().contains("updateAppDisplay"));
	}

	@Test
	public void chargingAndResetReadingsEndThePass() {
		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		battery(99, DISCHARGING);
		battery(90, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals("Charging", BatteryDataFF.batteryStatus);
		// The level at the moment charging began is recorded.
		assertEquals(90, BatteryDataFF.startChargeLevel);
		// The first reading after charging is remembered, the first change starts the pass
		dropTo(89, 300);
		dropTo(88, 300);
		// Count after 89 and 88 is 0; after 87 it becomes 1.
		assertEquals(0, data.getDistinctReadingCount(false, -1));
		dropTo(87, 300);
		assertEquals(1, data.getDistinctReadingCount(false, -1));

		// The drop straight after the reset adds no reading, so the count stays at 1.
		app.sendBroadcast(new Intent(BatteryBroadcastReceiver.RESET_READINGS));
		TestSupport.idle();
		dropTo(86, 300);
		assertEquals(1, data.getDistinctReadingCount(false, -1));
	}

	@Test
	public void calibrationStopsAtAHundredLevelsWhenAsked() {
		// A stored reading is seeded before the run, so that the next pass can reach the point
		// where calibration ends.
		data.storeDischargeTime(100, 1, 29700, false);
		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		battery(99, DISCHARGING);
		dropTo(98, 300);
		// Calibration is still on after one more level and only turns off once the drop to 0 has
		// been stored.
		assertTrue(data.getIsCalibrating());

		battery(1, DISCHARGING);
		dropTo(0, 300);
		assertFalse(data.getIsCalibrating());
	}

	@Test
	public void lowLevelsArmTheIntermediateReaderAndAlertPebble() {
		// Pebble alerts are turned on and the low level is set to 53. SettingsData is then reset
		// so that these preference values apply from the first broadcast.
		app.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE).edit().putBoolean("pebble_notify", true).putInt("low_level", 53).commit();
		SettingsData.reset();
		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		battery(54, DISCHARGING);
		dropTo(53, 300);
		// The Pebble intent is found by the index of its action in sent(), which uses the same
		// order as getBroadcastIntents.
		Intent pebble = shadowOf(app).getBroadcastIntents().get(sent().lastIndexOf("com.getpebble.action.SEND_NOTIFICATION"));
		assertTrue(pebble.getStringExtra("notificationData").contains("Phone battery has reached low level"));
		// Level 53 raises the alert but does not schedule the reader. Level 5 schedules it, sets
		// an alarm and stores 5 as intermedlevel.
		assertFalse(IntermediateReader.isScheduled);

		dropTo(5, 300);
		assertTrue(IntermediateReader.isScheduled);
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertEquals(5, data.getSettingInt("intermedlevel", -1));
	}
}
