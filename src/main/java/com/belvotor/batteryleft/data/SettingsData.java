/*
 * Keeps a static cache of display and behaviour settings read from the "BatteryLeftPrefs" shared
 * preferences. Every getter calls checkSettings, which loads all values on the first call and then
 * serves the cached ones until reset clears the loaded flag. After preferences are written, reset
 * must be called before the getters show the change. isPro decides whether the day-of-week option
 * is read at all.
 */
package com.belvotor.batteryleft.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.util.Log;

import java.util.List;

public class SettingsData {
    public static final int DEFAULT_LOW_BATTERY_LEVEL = 20;
    public static final int DEFAULT_MEDIUM_BATTERY_LEVEL = 50;
    /**
     * Hue in degrees with full saturation and value; these are used when a colour key is absent.
     */
    public static final int DEFAULT_HIGH_BATTERY_COLOR_FULL = Color.HSVToColor(new float[]{110.0f, 1.0f, 1.0f});
    public static final int DEFAULT_MEDIUM_BATTERY_COLOR_FULL = Color.HSVToColor(new float[]{26.0f, 1.0f, 1.0f});
    public static final int DEFAULT_LOW_BATTERY_COLOR_FULL = Color.HSVToColor(new float[]{1.0f, 1.0f, 1.0f});

    public static final String proUrl = "market://details?id=com.belvotor.batteryleftpro";
    
    /**
     * These start at -1 until the first load, but every getter loads first, so callers never see
     * that value.
     */
    private static float mediumLevel = -1;
    private static float lowLevel = -1;
    private static int lowColor = -1;
    private static int mediumColor = -1;
    private static int highColor = -1;
    private static boolean gradientColors = true;
    private static boolean instantUpdate = false;
    private static String notificationPc = "";
    private static String widgetPc = "";
    private static boolean respectDayOfWeek = false;

    private static boolean loaded = false;

    public static final boolean DEBUG_MODE = false;

    private static void checkSettings(Context context) {
        if (!loaded) {
        	SharedPreferences settings = context.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE);
            // Stored as a percent and returned as a fraction; for example 50 becomes 0.5f.
            mediumLevel = settings.getInt("med_level", SettingsData.DEFAULT_MEDIUM_BATTERY_LEVEL) / 100f;
            lowLevel = settings.getInt("low_level", SettingsData.DEFAULT_LOW_BATTERY_LEVEL) / 100f;

            highColor = settings.getInt("high_color_full", SettingsData.DEFAULT_HIGH_BATTERY_COLOR_FULL);
            mediumColor = settings.getInt("med_color_full", SettingsData.DEFAULT_MEDIUM_BATTERY_COLOR_FULL);
            lowColor = settings.getInt("low_color_full", SettingsData.DEFAULT_LOW_BATTERY_COLOR_FULL);

            gradientColors = settings.getBoolean("gradient_colors", true);
            // Both fall back to "system" when the key is absent.
            notificationPc = settings.getString("notification_pc", "system");
            widgetPc = settings.getString("widget_pc", "system");

            instantUpdate = settings.getBoolean("instant_update", false);
            // Without pro the key is not read, so respectDayOfWeek keeps its current value: false
            // unless an earlier load set it.
            if (SettingsData.isPro(context)) {
            	respectDayOfWeek = settings.getBoolean("respect_day_of_week", false);
            }
            loaded = true;
        }
    }

    /**
     * Only clears the flag; the next getter call reloads every value.
     */
    public static void reset() {
        loaded = false;
    }

    public static boolean getInstantUpdate(Context context) {
    	checkSettings(context);
        return instantUpdate;
    }
    
    public static boolean getGradientColors(Context context) {
		checkSettings(context);
        return gradientColors;
    }

    public static String getWidgetPc(Context context) {
    	checkSettings(context);
        return widgetPc;
    }
    
    public static String getNotificationPc(Context context) {
		checkSettings(context);
        return notificationPc;
    }

    public static float getMediumLevel(Context context) {
    	checkSettings(context);
        return mediumLevel;
    }

    public static float getLowLevel(Context context) {
    	checkSettings(context);
        return lowLevel;
    }

    public static int getHighColor(Context context) {
    	checkSettings(context);
        return highColor;
    }

    public static int getMediumColor(Context context) {
    	checkSettings(context);
        return mediumColor;
    }

    public static int getLowColor(Context context) {
    	checkSettings(context);
        return lowColor;
    }

    public static boolean getRespectDayOfWeek(Context context) {
    	checkSettings(context);
        return respectDayOfWeek;
    }
    
    /**
     * Scans every installed package on each call. checkSettings calls it once per load, but any
     * other caller pays for a full scan each time.
     */
    public static boolean isPro(Context context) {
        boolean isPro = false;

        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);

            if (p.packageName.equals("com.belvotor.batteryleftpro")) {
                Log.d("BatteryLeft", "PRO!");
                isPro = true;
                break;
            }
        }

        return isPro;
    }
}
