/*
 * Sends BOOT_COMPLETED and checks what the boot receiver does with it: it turns a saved
 * intermediate reading into per-level readings, clears the saved level, starts BootUpService, and
 * posts a restart notification only for PRO with more than one profile.
 */
package com.belvotor.batteryleft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvotor.batteryleft.app.MainApp;
import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.BatteryProfile;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {

	private Application app;
	private BatteryDataFF data;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		data = BatteryDataFF.getInstance(app);
		// The shadow records posted notifications, which can then be looked up by id.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// idle runs the receiver before any assertion.
		TestSupport.idle();
	}

	@Test
	public void bootStoresTheShutdownReadingAndStartsTheService() {
		// 1200 s saved across 4 levels becomes four readings of 300 s each, from 4-3 down to 1-0.
		// Afterwards intermedlevel reads -1.
		data.setSetting("intermed", "1200");
		data.setSetting("intermedlevel", "4");
		boot();

		assertEquals(Arrays.asList("1-0,300", "2-1,300", "3-2,300", "4-3,300"), TestSupport.readings(data));
		assertEquals(-1, data.getSettingInt("intermedlevel", -1));
		assertEquals(BootUpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Without PRO and with only one profile, no restart notification is posted.
		assertNull(notifications.getNotification(BootUpReceiver.BATTERY_LEFT_STARTUP_NOTIFICATION_ID));
	}

	@Test
	public void proWithTwoProfilesIsAskedToChooseTheBattery() {
		// PRO is installed and a second profile with id 2 is added, which are the two conditions
		// for the notification.
		TestSupport.makePro();
		BatteryProfile spare = new BatteryProfile();
		spare.id = 2;
		spare.name = "Spare";
		data.addProfile(spare);
		boot();

		Notification restart = notifications.getNotification(BootUpReceiver.BATTERY_LEFT_STARTUP_NOTIFICATION_ID);
		assertEquals("Battery Left - restart detected", restart.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The pending intent's saved intent shows where a tap leads: MainApp, with
		// gotobatteriestab set to true.
		Intent opens = shadowOf(restart.contentIntent).getSavedIntent();
		assertEquals(MainApp.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("gotobatteriestab", false));
	}
}
