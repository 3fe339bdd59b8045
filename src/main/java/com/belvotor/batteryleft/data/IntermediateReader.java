/*
 * Records a periodic snapshot of the seconds since BatteryDataFF.lastFullLevelTime and the current
 * level, and tracks the lowest voltage seen; all values go into BatteryDataFF settings. Each alarm
 * broadcast takes a reading and arms the next one ten minutes later, so the chain keeps going
 * until cancelScheduledReading. isScheduled and the cached PendingIntent are static, so they only
 * describe the current process.
 */
package com.belvotor.batteryleft.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Date;

public class IntermediateReader extends BroadcastReceiver {
    public static boolean isScheduled = false;
    public static final String ACTION_READ_INTERMEDIATE = "ACTION_READ_INTERMEDIATE";
    public static PendingIntent pendingIntent = null;
    private static final long INTERMED_READING_DELAY = 600000;// 10 minutes

    @Override
    public void onReceive(Context context, Intent intent) {
        takeReading(context);
        scheduleReading(context);
    }

    public static void resetAndScheduleReading(Context context) {
        clearReadings(context);
        takeReading(context);
        scheduleReading(context);
    }

    public static void takeReading(Context context) {
        long currentMs = new Date().getTime();
        // The value is treated as epoch milliseconds and stored in seconds, rounded. Example:
        // 125,400 ms becomes 125.
        long recentTimeBetweenLevels = currentMs - BatteryDataFF.lastFullLevelTime;
        recentTimeBetweenLevels = Math.round(recentTimeBetweenLevels / 1000f);

        BatteryDataFF data = BatteryDataFF.getInstance(context);
        data.setSetting("intermed", recentTimeBetweenLevels + "");
        data.setSetting("intermedlevel", BatteryDataFF.level + "");

        // The 999999 default means the first valid voltage always replaces it, and a negative
        // stored value is replaced too. Readings with a voltage of zero or below, or a negative
        // level, never update the minimum.
        int low = data.getSettingInt("lowmv", 999999);
        if ((BatteryDataFF.volt < low || low < 0) && BatteryDataFF.volt > 0 && BatteryDataFF.level >= 0) {
            data.setSetting("lowmv", BatteryDataFF.volt + "");
            data.setSetting("lowmvlevel", BatteryDataFF.level + "");
        }
    }

    public static void scheduleReading(Context context) {
        Intent intent = new Intent(context, IntermediateReader.class);
        intent.setAction(ACTION_READ_INTERMEDIATE);

        // Built once per process and then reused, so scheduling and cancelling refer to the same
        // PendingIntent.
        if (pendingIntent == null) {
            pendingIntent = PendingIntent
                    .getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm with the same PendingIntent replaces the earlier one, so at most one is
        // pending. ELAPSED_REALTIME does not wake the device, so a due alarm fires when the device
        // next wakes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERMED_READING_DELAY, pendingIntent);

        isScheduled = true;
    }

    public static void cancelScheduledReading(Context context) {
        isScheduled = false;
        // The stored snapshot is cleared along with the alarm.
        clearReadings(context);
        // pendingIntent is null until scheduleReading has run in this process; an alarm armed
        // before a restart is matched by the same intent and cancelled all the same.
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, IntermediateReader.class)
                    .setAction(ACTION_READ_INTERMEDIATE), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void clearReadings(Context context) {
        BatteryDataFF data = BatteryDataFF.getInstance(context);
        data.clearSetting("intermed");
        data.clearSetting("intermedlevel");
    }
}
