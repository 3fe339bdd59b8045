/*
 * Checks UiManager's refresh alarm: the ACTION_UPDATE_UI broadcast posts the notification and
 * re-arms itself after the chosen update frequency, and getUpdateDelay maps frequency names to
 * milliseconds.
 */
package com.belvotor.batteryleft.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.belvotor.batteryleft.TestSupport;
import com.belvotor.batteryleft.ui.notification.NotificationUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class UiManagerTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theAlarmRefreshesAndReArmsAfterTheUpdateFrequency() {
		app.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE).edit().putString("update_frequency", "15minutes").commit();
		// The broadcast is sent as the alarm would send it.
		app.sendBroadcast(new Intent(app, UiManager.class).setAction(UiManager.ACTION_UPDATE_UI));
		TestSupport.idle();

		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(NotificationUpdater.BATTERY_LEFT_ID));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// 15minutes is 15 x 60000 = 900000 ms, measured on the elapsed-realtime clock.
		assertEquals(900000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
		// The re-armed alarm carries the same action, so each firing schedules the next.
		assertEquals(UiManager.ACTION_UPDATE_UI, shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void updateDelayDefaultsToFiveMinutes() {
		SharedPreferences prefs = app.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE);
		// With nothing stored the delay is 300000 ms, and 5minutes is written back as the stored
		// choice.
		assertEquals(300000, UiManager.getUpdateDelay(prefs));
		assertEquals("5minutes", prefs.getString("update_frequency", ""));
		prefs.edit().putString("update_frequency", "3hours").commit();
		// 3hours gives 3 x 3600000 = 10800000 ms.
		assertEquals(10800000, UiManager.getUpdateDelay(prefs));
	}
}
