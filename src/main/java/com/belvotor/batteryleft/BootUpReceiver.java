/*
 * Runs after a restart to finish any discharge measurement cut short by a shutdown, restart the
 * background service, and remind pro users with several battery profiles to pick the active one.
 * Saved intermediate values become one final reading down to level 0 and are then cleared, all
 * before the service starts.
 */
package com.belvotor.batteryleft;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvotor.batteryleft.app.MainApp;
import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.IntermediateReader;
import com.belvotor.batteryleft.data.SettingsData;

public class BootUpReceiver extends BroadcastReceiver {
	public static final int BATTERY_LEFT_STARTUP_NOTIFICATION_ID = 51151423;

	@Override
	public void onReceive(Context context, Intent intent) {
		BatteryDataFF data = BatteryDataFF.getInstance(context);
		
		// see if intermed values are populated - this happens when we were shutdown due to critical low battery	
		long intermed = data.getSettingLong("intermed", -1);
		int intermedLevel = data.getSettingInt("intermedlevel", -1);
		// Both values must be positive; the -1 defaults mean nothing was saved.
		if (intermed > 0 && intermedLevel > 0) {
			// need to know what the lowest reading is - if it is not lower than our intermed value do nothing
			int lowest = data.getLowestReading();
			if (lowest >= intermedLevel && data.getIsCalibrating()) {
				// The reading spans from the saved level down to 0, with the saved value passed as
				// the elapsed time.
				data.storeDischargeTime(intermedLevel, 0, intermed, SettingsData.getRespectDayOfWeek(context));
			}
			
			// Cleared whether or not a reading was stored, so the same values are never counted on
			// a later boot.
			IntermediateReader.clearReadings(context);
		}
		
		// always start our boot up service ourselves
		BootUpService.startMe(context);
		
		// display a notification if we have more than one battery defined stating so (to remind
		// people to choose their current active battery)
		if (SettingsData.isPro(context) && data.getProfiles().size() > 1) {
			int icon = R.drawable.status_info;
			CharSequence tickerText = null;
			long when = System.currentTimeMillis();

			CharSequence contentTitle = "Battery Left - restart detected";
			CharSequence contentText = "Touch here to select battery";

			Intent notificationIntent = new Intent(context, MainApp.class);
			notificationIntent.putExtra("gotobatteriestab", true);
			// FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this activity but replaces
			// its extras with these.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification not = new Notification(icon, tickerText, when);
			not.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			
			// Auto-cancel dismisses the notification once touched, and the fixed ID makes a later
			// boot replace it rather than add another.
			not.flags |= Notification.FLAG_AUTO_CANCEL;
			not.contentIntent = contentIntent;
			
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = 
				(NotificationManager) context.getSystemService(ns);
			mNotificationManager.notify(BATTERY_LEFT_STARTUP_NOTIFICATION_ID, not);
		}
	}
}
