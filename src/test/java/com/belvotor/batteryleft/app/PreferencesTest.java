/*
 * Opens preference screen entries, works their dialogs as a user would, and checks both the int,
 * string or boolean written to the shared preferences and the side effects: a re-armed alarm, a
 * cancelled or reposted notification, a warning toast. open clicks a preference, idles, then
 * fetches its dialog, and ok presses the positive button and idles, so values are written before
 * the assertions read stored. Some effects are delayed by one second and need the main looper
 * moved on by that much.
 */
package com.belvotor.batteryleft.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvotor.batteryleft.TestSupport;
import com.belvotor.batteryleft.data.SettingsData;
import com.belvotor.batteryleft.ui.notification.NotificationUpdater;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private Preferences screen;
	/**
	 * The same preferences file the screen writes to, read directly to check what a dialog stored.
	 */
	private SharedPreferences stored;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		screen = Robolectric.buildActivity(Preferences.class).setup().get();
		stored = screen.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE);
		notifications = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private AlertDialog open(String key) {
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		TestSupport.idle();
		// The dialog exists only after the click, so it is looked up from the preference
		// afterwards rather than kept from before.
		return (AlertDialog) ((DialogPreference) screen.findPreference(key)).getDialog();
	}

	private void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	@Test
	public void seekBarStoresTheLevelAsAnInt() {
		AlertDialog dialog = open("med_level");
		SeekBar bar = TestSupport.find(dialog.getWindow().getDecorView(), SeekBar.class);
		// Defaults are progress 50 of a maximum of 100, so progress maps one to one onto a
		// percent.
		assertEquals(50, bar.getProgress());
		assertEquals(100, bar.getMax());
		bar.setProgress(35);
		boolean shown = false;
		// The label beside the bar must follow setProgress at once, showing 35% before the dialog
		// is confirmed.
		for (TextView tv : TestSupport.findAll(dialog.getWindow().getDecorView(), TextView.class)) {
			shown |= tv.getText().toString().equals("35%");
		}
		assertTrue(shown);
		ok(dialog);

		assertEquals(35, stored.getInt("med_level", -1));
		// The stored 35 reads back through SettingsData as a fraction, 35 / 100 = 0.35; reset
		// comes first so the read reflects the newly stored int.
		SettingsData.reset();
		assertEquals(0.35f, SettingsData.getMediumLevel(screen), 0.0001f);
	}

	@Test
	public void colorPreferenceStoresTheColour() {
		AlertDialog dialog = open("high_color_full");
		List<SeekBar> bars = TestSupport.findAll(dialog.getWindow().getDecorView(), SeekBar.class);
		// Bars in layout order are hue, saturation, value and alpha: 200 degrees, 50 and 80
		// percent becoming 0.5 and 0.8, and alpha 128.
		int[] values = {200, 50, 80, 128};
		for (int i = 0; i < 4; i++) bars.get(i).setProgress(values[i]);
		ok(dialog);

		assertEquals(Color.HSVToColor(128, new float[]{200, 0.5f, 0.8f}), stored.getInt("high_color_full", 0));
	}

	@Test
	public void aStoredWhiteStaysWhiteWhenConfirmed() {
		// White has saturation 0 and value 1; confirming the dialog unchanged must write back the
		// same int.
		stored.edit().putInt("high_color_full", Color.WHITE).commit();
		ok(open("high_color_full"));

		assertEquals(Color.WHITE, stored.getInt("high_color_full", 0));
	}

	@Test
	public void choosingAnUpdateFrequencyReArmsTheUpdateAfterASecond() {
		// The fifth entry is expected to mean one hour: the alarm fires 3600000 ms after now,
		// within 100 ms.
		shadowOf(open("update_frequency")).clickOnItem(4);
		TestSupport.idle();
		// The alarm is re-armed only after a one-second delay, so the looper is moved on by that
		// second before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
		assertEquals(3600000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime(), 100);
	}

	@Test
	public void untickingShowNotificationsCancelsTheNotification() {
		NotificationUpdater.updateNotification(screen);
		assertNotNull(notifications.getNotification(NotificationUpdater.BATTERY_LEFT_ID));

		// One click turns the box from its default of true to false, and the posted notification
		// must be cancelled at once.
		screen.findPreference("show_notifications").performClick(screen.getPreferenceScreen());
		TestSupport.idle();

		assertNull(notifications.getNotification(NotificationUpdater.BATTERY_LEFT_ID));
		assertFalse(stored.getBoolean("show_notifications", true));
	}

	@Test
	public void choosingMvWarnsAndRefreshesAfterASecond() {
		AlertDialog dialog = open("notification_pc");
		// The third entry stores estimatedmv and shows a warning toast.
		shadowOf(dialog).clickOnItem(2);
		TestSupport.idle();

		assertEquals("estimatedmv", stored.getString("notification_pc", ""));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("IMPORTANT: Using mV values"));
		// Right after the choice the notification is gone; it is posted again only once the
		// one-second delay has run.
		assertNull(notifications.getNotification(NotificationUpdater.BATTERY_LEFT_ID));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(notifications.getNotification(NotificationUpdater.BATTERY_LEFT_ID));
	}
}
