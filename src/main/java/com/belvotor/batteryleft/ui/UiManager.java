/*
 * Drives periodic refreshes of the widgets and the notification through a self-rearming alarm.
 * scheduleUpdate sets a one-shot alarm that broadcasts ACTION_UPDATE_UI back to this receiver.
 * onReceive refreshes the UI and schedules the next alarm. The interval comes from the
 * "update_frequency" preference through getUpdateDelay.
 */
package com.belvotor.batteryleft.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.belvotor.batteryleft.ui.notification.NotificationUpdater;
import com.belvotor.batteryleft.ui.widget.WidgetLarge;
import com.belvotor.batteryleft.ui.widget.WidgetSmall;

public class UiManager extends BroadcastReceiver {
	public static final String ACTION_UPDATE_UI = "ACTION_UPDATE_UI";

	/**
	 * Cached for the life of the process. Because the same PendingIntent is reused, each new
	 * AlarmManager.set replaces the pending alarm instead of adding another.
	 */
	private static PendingIntent pendingIntent = null;
	private static final long DEFAULT_UPDATE_DELAY = 300000;

	public static void scheduleUpdate(Context context) {
		Intent mIntent = new Intent(context, UiManager.class);
		mIntent.setAction(ACTION_UPDATE_UI);

		if (pendingIntent == null)
			pendingIntent = PendingIntent.getBroadcast(context, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		SharedPreferences appPreferences = context.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE);
		// ELAPSED_REALTIME does not wake the device, so while the device sleeps a due refresh
		// waits until it next wakes.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME,
			SystemClock.elapsedRealtime() + getUpdateDelay(appPreferences), pendingIntent);
	}

	public static void forceUiRefresh(Context context) {
		Intent smallWidgetIntent = new Intent(context, WidgetSmall.class);
		smallWidgetIntent.setAction("updateWidgetDisplay");
		context.sendBroadcast(smallWidgetIntent);

		Intent largeWidgetIntent = new Intent(context, WidgetLarge.class);
		largeWidgetIntent.setAction("updateWidgetDisplay");
		context.sendBroadcast(largeWidgetIntent);

		NotificationUpdater.updateNotification(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Refreshing before rescheduling means each alarm both updates the display and arms the
		// next one, which keeps the loop going.
		forceUiRefresh(context);
		scheduleUpdate(context);
	}

	public static long getUpdateDelay(SharedPreferences mSettings) {
		// Maps the preference text to milliseconds; for example "15minutes" gives 900 * 1000 =
		// 900000. An unrecognised non-empty value keeps the 300000 ms default.
		long updateDelay = DEFAULT_UPDATE_DELAY;
		String uFreq = mSettings.getString("update_frequency", "");
		if (!uFreq.equals("")) {
			if (uFreq.equals("1minute")) {
				updateDelay = 60 * 1000;
			} else if (uFreq.equals("5minutes")) {
				updateDelay = 300 * 1000;
			} else if (uFreq.equals("15minutes")) {
				updateDelay = 900 * 1000;
			} else if (uFreq.equals("30minutes")) {
				updateDelay = 1800 * 1000;
			} else if (uFreq.equals("1hour")) {
				updateDelay = 3600 * 1000;
			} else if (uFreq.equals("2hours")) {
				updateDelay = 7200 * 1000;
			} else if (uFreq.equals("3hours")) {
				updateDelay = 10800 * 1000;
			}
		} else {
			// A missing or empty preference is filled with "5minutes", which matches the default
			// returned. commit writes synchronously.
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString("update_frequency", "5minutes");
			editor.commit();
		}
		return updateDelay;
	}
}
