/*
 * Checks the ongoing status notification: its icon per level and colour band, its title and text,
 * the charging title, and that nothing is posted while notifications are off. iconAt sets
 * BatteryDataFF.level, posts through updateNotification and returns the posted icon, so icon rules
 * can be checked level by level without broadcasts.
 */
package com.belvotor.batteryleft.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;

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
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUpdaterTest {

	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * The notification is looked up by its fixed id and is null when none is posted.
	 */
	private Notification posted() {
		return notifications.getNotification(NotificationUpdater.BATTERY_LEFT_ID);
	}

	private int iconAt(int level) {
		BatteryDataFF.level = level;
		NotificationUpdater.updateNotification(app);
		return posted().icon;
	}

	@Test
	public void aBroadcastPostsTheGreenIconOfItsPercent() {
		Robolectric.buildService(BootUpService.class).create().startCommand(0, 1);
		// Level 57 and discharging; with BootUpService running, the broadcast alone posts the
		// notification.
		app.sendStickyBroadcast(TestSupport.battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING));
		TestSupport.idle();

		Notification shown = posted();
		assertEquals(R.drawable.status_g57, shown.icon);
		assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Battery Left - "));
		// The text pairs the system and the estimated percent.
		assertEquals("Sys: 57% Est: 57%", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The ongoing flag keeps the notification from being swiped away.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Level 20 is still green for non-pro.
		assertEquals(R.drawable.status_g20, iconAt(20));
	}

	@Test
	public void proUsesOrangeBelowMediumAndRedAtOrBelowLow() {
		TestSupport.makePro();
		// Medium at 59 and low at 53 set the colour bands.
		app.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE).edit().putInt("med_level", 59).putInt("low_level", 53).commit();
		BatteryDataFF.scale = 100;
		BatteryDataFF.batteryStatus = "Discharging";

		assertEquals(R.drawable.status_g60, iconAt(60));
		// 59, equal to medium, is already orange, and 53, equal to low, is red.
		assertEquals(R.drawable.status_o59, iconAt(59));
		assertEquals(R.drawable.status_o54, iconAt(54));
		assertEquals(R.drawable.status_r53, iconAt(53));
		// A level of -1 gives the unknown icon.
		assertEquals(R.drawable.status_unknown, iconAt(-1));
	}

	@Test
	public void titleFollowsTheChargingStatus() {
		BatteryDataFF.scale = 100;
		BatteryDataFF.batteryStatus = "Charging";
		// Charging from 50 at level 50 shows 3h 00m left, and at 100 the title says full.
		BatteryDataFF.startChargeLevel = 50;
		iconAt(50);
		assertEquals("Charging Left - 3h 00m", posted().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		iconAt(100);
		assertEquals("Battery Left - full", posted().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void nothingIsPostedWhileNotificationsAreOff() {
		// With show_notifications false the update posts nothing.
		app.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE).edit().putBoolean("show_notifications", false).commit();
		NotificationUpdater.updateNotification(app);

		assertNull(posted());
	}
}
