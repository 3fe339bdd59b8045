/*
 * Checks that the intermediate reading alarm records the time since the last full level, the
 * current level and the lowest voltage seen, then re-arms itself, and that cancelling still works
 * once the static pendingIntent is lost. Inputs go in through BatteryDataFF's static fields and
 * results are read back through its settings.
 */
package com.belvotor.batteryleft.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belvotor.batteryleft.TestSupport;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntermediateReaderTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void theAlarmStoresTheReadingAndTheLowestVoltageAndReArms() {
		Application app = RuntimeEnvironment.getApplication();
		BatteryDataFF data = BatteryDataFF.getInstance(app);
		data.setSetting("lowmv", "3600");
		BatteryDataFF.level = 4;
		BatteryDataFF.volt = 3550;
		// The last full level was 1200000 ms ago, so intermed should read 1200 s.
		BatteryDataFF.lastFullLevelTime = new Date().getTime() - 1200000;

		app.sendBroadcast(new Intent(app, IntermediateReader.class).setAction(IntermediateReader.ACTION_READ_INTERMEDIATE));
		TestSupport.idle();

		assertEquals(1200, data.getSettingLong("intermed", -1));
		assertEquals(4, data.getSettingInt("intermedlevel", -1));
		// 3550 is below the stored 3600, so it replaces it and lowmvlevel takes the level 4.
		assertEquals(3550, data.getSettingInt("lowmv", -1));
		assertEquals(4, data.getSettingInt("lowmvlevel", -1));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The reader re-arms itself 600000 ms, ten minutes, ahead.
		assertEquals(600000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime());

		// A higher voltage later leaves the lowest one as it was
		BatteryDataFF.volt = 3700;
		IntermediateReader.takeReading(app);
		assertEquals(3550, data.getSettingInt("lowmv", -1));
	}

	@Test
	public void cancelStopsAnAlarmArmedBeforeARestart() {
		Application app = RuntimeEnvironment.getApplication();
		IntermediateReader.scheduleReading(app);
		// Clearing the static pendingIntent matches a restart; cancel must still find and remove
		// the armed alarm.
		IntermediateReader.pendingIntent = null;

		IntermediateReader.cancelScheduledReading(app);

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}
}
