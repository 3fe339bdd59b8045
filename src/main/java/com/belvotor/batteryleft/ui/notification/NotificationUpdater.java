/*
 * Builds and posts one ongoing status-bar notification that shows a battery percentage and time
 * values. updateNotification first checks the show_notifications preference unless the caller
 * forces it. It then picks a percentage from the raw system level or from one of two estimates,
 * according to a setting, and chooses a green, orange or red numbered icon for it. It fills the
 * title and text from WidgetHelpers values and from getBatteryNotificationStatus. Both methods
 * read the shared static fields BatteryDataFF.level and BatteryDataFF.batteryStatus but never
 * refresh them, so the output reflects whatever those fields hold when called. Every post uses
 * BATTERY_LEFT_ID, so each call replaces the earlier notification.
 */
package com.belvotor.batteryleft.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.app.MainApp;
import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.SettingsData;
import com.belvotor.batteryleft.ui.widget.WidgetHelpers;

/**
 * Holds only static members and no instance state. Each method works from its Context argument,
 * the shared BatteryDataFF fields, and values read through SettingsData and WidgetHelpers.
 */
public class NotificationUpdater {
	
	/**
	 * Fixed id passed to NotificationManager.notify. Because every post uses it, a new call
	 * replaces the current notification instead of adding a second one. Any code that updates or
	 * cancels this notification must use the same value.
	 */
	public static final int BATTERY_LEFT_ID = 12735621;
	
	/**
	 * Returns the one-line body text for the expanded notification, choosing a charging form or a
	 * discharging form by BatteryDataFF.batteryStatus. updateNotification calls it for the
	 * charging-below-100 and discharging cases, so edits here change that text. The full-charge
	 * case builds its own text and never calls this.
	 */
	public static String getBatteryNotificationStatus(Context context) {

		String ret;
		
		// Exact, case-sensitive match: any other status value takes the discharging branch. The
		// branch choice therefore depends on the status field holding exactly this spelling.
		if (BatteryDataFF.batteryStatus.equals("Charging")) {
			// Both values come from WidgetHelpers.getTextValue with the literal unknown as the
			// first string argument. The 'left' value is only used to detect the reading state,
			// and the 'dead12' value supplies the time that is shown.
			String amtLeft = WidgetHelpers.getTextValue(context, "unknown", "left");
			String t12 = WidgetHelpers.getTextValue(context, "unknown", "dead12");

			// While the 'left' value is exactly reading, no time is shown and the text is the
			// fixed Reading... placeholder.
			if (amtLeft.equals("reading")) {
				ret = "Reading...";
			} else {
    			// Otherwise the text wraps the dead12 value, so a value X gives ' Full at: Xm'.
    			// The leading space is part of the returned string.
    			ret  = " Full at: " + t12 + "m";
			}

		} else {
			// The 'estimated' value is shown next to the raw level from BatteryDataFF, so the text
			// carries two percentages side by side.
			String amtTotal = WidgetHelpers.getTextValue(context, "unknown", "estimated");
			// Same dead12 value as in the charging branch, read here for the optional Dead suffix.
			String t12 = WidgetHelpers.getTextValue(context, "unknown", "dead12");

			// BatteryDataFF.level is the raw integer level, not the pct chosen in
			// updateNotification. This text can therefore show a different number from the icon
			// when the notification percentage setting selects an estimate, e.g. level 64 with the
			// icon showing 58.
			ret = "Sys: " + BatteryDataFF.level + "% Est: " + amtTotal; 
	        // The Dead part is appended only when the dead12 value is non-empty. With level 64,
	        // estimated value E and dead12 value T the text is 'Sys: 64% Est: E Dead: Tm'; with an
	        // empty dead12 it stops after E.
	        if (!t12.equals("")) {
	        	ret += " Dead: " + t12 + "m";
	        }
		}
		
		// ret is assigned on every path, from a literal or a concatenation, so the result is never
		// null.
		return ret;
	}
	

	/**
	 * Convenience overload that passes forceUpdate false, so callers using it get no notification
	 * while the show_notifications preference is off.
	 */
	public static void updateNotification (Context context) {
		updateNotification(context, false);
	}
	
	/**
	 * Builds the whole notification from scratch on every call and posts it under BATTERY_LEFT_ID.
	 * No Notification is cached, so icon, timestamp, title and text all reflect values read during
	 * this call. The steps run in order: preference gate, PendingIntent, percentage choice, icon
	 * choice, text, flags, post.
	 */
	public static void updateNotification (Context context, boolean forceUpdate) {
		
		//forceUpdate shows the notification even when it is turned off in the settings
		SharedPreferences preferences = context.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE);
		// Defaults to true, so with no stored value, e.g. on a fresh install, the notification is
		// shown.
		boolean doNotiPref = preferences.getBoolean("show_notifications", true);

		// The only early exit: the method returns when the preference is off and the caller did
		// not force it. A forced call with the preference off still builds and posts the
		// notification.
		if (!doNotiPref && !forceUpdate) {
			return;
		}

		// Tapping the notification starts the MainApp activity through this intent.
		Intent notificationIntent = new Intent(context, MainApp.class);
		// Request code 0 and flags 0 with the same explicit intent on every call. Repeated updates
		// therefore describe an equivalent PendingIntent rather than distinct new ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);        	
		
    	// Starts from the raw system level. This value is kept when the notification percentage
    	// setting is neither estimated nor estimatedmv, so any other or unexpected setting value
    	// falls back to it.
    	int pct = BatteryDataFF.level;

    	// getNotificationPc is evaluated separately for each comparison. In this branch
    	// getEstimatedLeft is scaled by 100 and rounded to the nearest integer, halves up: 0.734
    	// becomes 73.4 and then 73, and 0.736 becomes 73.6 and then 74.
    	if (SettingsData.getNotificationPc(context).equals("estimated")) {
    		pct = Math.round(WidgetHelpers.getEstimatedLeft(context)*100);
    	} else if (SettingsData.getNotificationPc(context).equals("estimatedmv")) {
        	// Unlike the estimated case, this value is rounded without scaling, so
        	// getMvEstimateVal must already be on the 0 to 100 scale to hit a numbered icon below.
        	// For example, 57.5 rounds to 58.
        	pct = Math.round(WidgetHelpers.getMvEstimateVal(context));
    	}

    	// Every switch below ends in a default that assigns this variable, which lets Java treat
    	// not as definitely assigned afterwards. Removing any default would stop the method
    	// compiling.
    	Notification not;

    	// Colour choice depends only on the pro flag and the two level settings, which are
    	// fractions scaled by 100 and rounded before comparing. For example, with medium 0.5 and low 0.2: pct
    	// 51 is green, 50 and 21 are orange, and 20 or below is red. Each boundary value falls
    	// into the lower band. Non-pro users always get green.
    	if (SettingsData.isPro(context) &&
    			!(pct > Math.round(SettingsData.getMediumLevel(context)*100))) {
    		
    		//between low and medium level: orange icons
    		if (pct > Math.round(SettingsData.getLowLevel(context)*100)) {
    			// Orange icons are reached for pro users when round(low*100) < pct <=
    			// round(medium*100). With low 0.1 and medium 0.3, pct 11 through 30 land here. If
    			// the low setting is not below the medium one, no pct passes both tests, so orange
    			// is never used and those values go red.
    			switch (pct) {
    			case 0:
    				// Case 0 here is reached only when round(low*100) is negative, since pct must
    				// exceed it. For example, a low setting of -0.01 rounds to -1.
    				not = new Notification(R.drawable.status_o0, null, System.currentTimeMillis());
    				break;
    			case 1:
    				not = new Notification(R.drawable.status_o1, null, System.currentTimeMillis());
    				break;	
    			case 2:
    				not = new Notification(R.drawable.status_o2, null, System.currentTimeMillis());
    				break;
    			case 3:
    				not = new Notification(R.drawable.status_o3, null, System.currentTimeMillis());
    				break;
    			case 4:
    				not = new Notification(R.drawable.status_o4, null, System.currentTimeMillis());
    				break;
    			case 5:
    				not = new Notification(R.drawable.status_o5, null, System.currentTimeMillis());
    				break;
    			case 6:
    				not = new Notification(R.drawable.status_o6, null, System.currentTimeMillis());
    				break;	
    			case 7:
    				not = new Notification(R.drawable.status_o7, null, System.currentTimeMillis());
    				break;
    			case 8:
    				not = new Notification(R.drawable.status_o8, null, System.currentTimeMillis());
    				break;
    			case 9:
    				not = new Notification(R.drawable.status_o9, null, System.currentTimeMillis());
    				break;

    			case 10:
    				not = new Notification(R.drawable.status_o10, null, System.currentTimeMillis());
    				break;
    			case 11:
    				not = new Notification(R.drawable.status_o11, null, System.currentTimeMillis());
    				break;
    			case 12:
    				not = new Notification(R.drawable.status_o12, null, System.currentTimeMillis());
    				break;
    			case 13:
    				not = new Notification(R.drawable.status_o13, null, System.currentTimeMillis());
    				break;	
    			case 14:
    				not = new Notification(R.drawable.status_o14, null, System.currentTimeMillis());
    				break;
    			case 15:
    				not = new Notification(R.drawable.status_o15, null, System.currentTimeMillis());
    				break;		
    			case 16:
    				not = new Notification(R.drawable.status_o16, null, System.currentTimeMillis());
    				break;	
    			case 17:
    				not = new Notification(R.drawable.status_o17, null, System.currentTimeMillis());
    				break;
    			case 18:
    				not = new Notification(R.drawable.status_o18, null, System.currentTimeMillis());
    				break;
    			case 19:
    				not = new Notification(R.drawable.status_o19, null, System.currentTimeMillis());
    				break;

    			case 20:
    				not = new Notification(R.drawable.status_o20, null, System.currentTimeMillis());
    				break;
    			case 21:
    				not = new Notification(R.drawable.status_o21, null, System.currentTimeMillis());
    				break;
    			case 22:
    				not = new Notification(R.drawable.status_o22, null, System.currentTimeMillis());
    				break;
    			case 23:
    				not = new Notification(R.drawable.status_o23, null, System.currentTimeMillis());
    				break;	
    			case 24:
    				not = new Notification(R.drawable.status_o24, null, System.currentTimeMillis());
    				break;
    			case 25:
    				not = new Notification(R.drawable.status_o25, null, System.currentTimeMillis());
    				break;		
    			case 26:
    				not = new Notification(R.drawable.status_o26, null, System.currentTimeMillis());
    				break;	
    			case 27:
    				not = new Notification(R.drawable.status_o27, null, System.currentTimeMillis());
    				break;
    			case 28:
    				not = new Notification(R.drawable.status_o28, null, System.currentTimeMillis());
    				break;
    			case 29:
    				not = new Notification(R.drawable.status_o29, null, System.currentTimeMillis());
    				break;

    			case 30:
    				not = new Notification(R.drawable.status_o30, null, System.currentTimeMillis());
    				break;
    			case 31:
    				not = new Notification(R.drawable.status_o31, null, System.currentTimeMillis());
    				break;
    			case 32:
    				not = new Notification(R.drawable.status_o32, null, System.currentTimeMillis());
    				break;
    			case 33:
    				not = new Notification(R.drawable.status_o33, null, System.currentTimeMillis());
    				break;	
    			case 34:
    				not = new Notification(R.drawable.status_o34, null, System.currentTimeMillis());
    				break;
    			case 35:
    				not = new Notification(R.drawable.status_o35, null, System.currentTimeMillis());
    				break;		
    			case 36:
    				not = new Notification(R.drawable.status_o36, null, System.currentTimeMillis());
    				break;	
    			case 37:
    				not = new Notification(R.drawable.status_o37, null, System.currentTimeMillis());
    				break;
    			case 38:
    				not = new Notification(R.drawable.status_o38, null, System.currentTimeMillis());
    				break;
    			case 39:
    				not = new Notification(R.drawable.status_o39, null, System.currentTimeMillis());
    				break;

    			case 40:
    				not = new Notification(R.drawable.status_o40, null, System.currentTimeMillis());
    				break;
    			case 41:
    				not = new Notification(R.drawable.status_o41, null, System.currentTimeMillis());
    				break;
    			case 42:
    				not = new Notification(R.drawable.status_o42, null, System.currentTimeMillis());
    				break;
    			case 43:
    				not = new Notification(R.drawable.status_o43, null, System.currentTimeMillis());
    				break;	
    			case 44:
    				not = new Notification(R.drawable.status_o44, null, System.currentTimeMillis());
    				break;
    			case 45:
    				not = new Notification(R.drawable.status_o45, null, System.currentTimeMillis());
    				break;		
    			case 46:
    				not = new Notification(R.drawable.status_o46, null, System.currentTimeMillis());
    				break;	
    			case 47:
    				not = new Notification(R.drawable.status_o47, null, System.currentTimeMillis());
    				break;
    			case 48:
    				not = new Notification(R.drawable.status_o48, null, System.currentTimeMillis());
    				break;
    			case 49:
    				not = new Notification(R.drawable.status_o49, null, System.currentTimeMillis());
    				break;

    			case 50:
    				not = new Notification(R.drawable.status_o50, null, System.currentTimeMillis());
    				break;
    			case 51:
    				not = new Notification(R.drawable.status_o51, null, System.currentTimeMillis());
    				break;
    			case 52:
    				not = new Notification(R.drawable.status_o52, null, System.currentTimeMillis());
    				break;
    			case 53:
    				not = new Notification(R.drawable.status_o53, null, System.currentTimeMillis());
    				break;	
    			case 54:
    				not = new Notification(R.drawable.status_o54, null, System.currentTimeMillis());
    				break;
    			case 55:
    				not = new Notification(R.drawable.status_o55, null, System.currentTimeMillis());
    				break;		
    			case 56:
    				not = new Notification(R.drawable.status_o56, null, System.currentTimeMillis());
    				break;	
    			case 57:
    				not = new Notification(R.drawable.status_o57, null, System.currentTimeMillis());
    				break;
    			case 58:
    				not = new Notification(R.drawable.status_o58, null, System.currentTimeMillis());
    				break;
    			case 59:
    				not = new Notification(R.drawable.status_o59, null, System.currentTimeMillis());
    				break;

    			case 60:
    				not = new Notification(R.drawable.status_o60, null, System.currentTimeMillis());
    				break;
    			case 61:
    				not = new Notification(R.drawable.status_o61, null, System.currentTimeMillis());
    				break;
    			case 62:
    				not = new Notification(R.drawable.status_o62, null, System.currentTimeMillis());
    				break;
    			case 63:
    				not = new Notification(R.drawable.status_o63, null, System.currentTimeMillis());
    				break;	
    			case 64:
    				not = new Notification(R.drawable.status_o64, null, System.currentTimeMillis());
    				break;
    			case 65:
    				not = new Notification(R.drawable.status_o65, null, System.currentTimeMillis());
    				break;		
    			case 66:
    				not = new Notification(R.drawable.status_o66, null, System.currentTimeMillis());
    				break;	
    			case 67:
    				not = new Notification(R.drawable.status_o67, null, System.currentTimeMillis());
    				break;
    			case 68:
    				not = new Notification(R.drawable.status_o68, null, System.currentTimeMillis());
    				break;
    			case 69:
    				not = new Notification(R.drawable.status_o69, null, System.currentTimeMillis());
    				break;

    			case 70:
    				not = new Notification(R.drawable.status_o70, null, System.currentTimeMillis());
    				break;
    			case 71:
    				not = new Notification(R.drawable.status_o71, null, System.currentTimeMillis());
    				break;
    			case 72:
    				not = new Notification(R.drawable.status_o72, null, System.currentTimeMillis());
    				break;
    			case 73:
    				not = new Notification(R.drawable.status_o73, null, System.currentTimeMillis());
    				break;	
    			case 74:
    				not = new Notification(R.drawable.status_o74, null, System.currentTimeMillis());
    				break;
    			case 75:
    				not = new Notification(R.drawable.status_o75, null, System.currentTimeMillis());
    				break;		
    			case 76:
    				not = new Notification(R.drawable.status_o76, null, System.currentTimeMillis());
    				break;	
    			case 77:
    				not = new Notification(R.drawable.status_o77, null, System.currentTimeMillis());
    				break;
    			case 78:
    				not = new Notification(R.drawable.status_o78, null, System.currentTimeMillis());
    				break;
    			case 79:
    				not = new Notification(R.drawable.status_o79, null, System.currentTimeMillis());
    				break;

    			case 80:
    				not = new Notification(R.drawable.status_o80, null, System.currentTimeMillis());
    				break;
    			case 81:
    				not = new Notification(R.drawable.status_o81, null, System.currentTimeMillis());
    				break;
    			case 82:
    				not = new Notification(R.drawable.status_o82, null, System.currentTimeMillis());
    				break;
    			case 83:
    				not = new Notification(R.drawable.status_o83, null, System.currentTimeMillis());
    				break;	
    			case 84:
    				not = new Notification(R.drawable.status_o84, null, System.currentTimeMillis());
    				break;
    			case 85:
    				not = new Notification(R.drawable.status_o85, null, System.currentTimeMillis());
    				break;		
    			case 86:
    				not = new Notification(R.drawable.status_o86, null, System.currentTimeMillis());
    				break;	
    			case 87:
    				not = new Notification(R.drawable.status_o87, null, System.currentTimeMillis());
    				break;
    			case 88:
    				not = new Notification(R.drawable.status_o88, null, System.currentTimeMillis());
    				break;
    			case 89:
    				not = new Notification(R.drawable.status_o89, null, System.currentTimeMillis());
    				break;

    			case 90:
    				not = new Notification(R.drawable.status_o90, null, System.currentTimeMillis());
    				break;
    			case 91:
    				not = new Notification(R.drawable.status_o91, null, System.currentTimeMillis());
    				break;
    			case 92:
    				not = new Notification(R.drawable.status_o92, null, System.currentTimeMillis());
    				break;
    			case 93:
    				not = new Notification(R.drawable.status_o93, null, System.currentTimeMillis());
    				break;	
    			case 94:
    				not = new Notification(R.drawable.status_o94, null, System.currentTimeMillis());
    				break;
    			case 95:
    				not = new Notification(R.drawable.status_o95, null, System.currentTimeMillis());
    				break;		
    			case 96:
    				not = new Notification(R.drawable.status_o96, null, System.currentTimeMillis());
    				break;	
    			case 97:
    				not = new Notification(R.drawable.status_o97, null, System.currentTimeMillis());
    				break;
    			case 98:
    				not = new Notification(R.drawable.status_o98, null, System.currentTimeMillis());
    				break;
    			case 99:
    				not = new Notification(R.drawable.status_o99, null, System.currentTimeMillis());
    				break;

    			// Case 100 is orange only when the medium setting rounds to 100 or more and the
    			// low one rounds below 100. For example, medium 1.0 and low 0.8 put 81 through 100
    			// in this switch.
    			case 100:
    				not = new Notification(R.drawable.status_o100, null, System.currentTimeMillis());
    				break;
    			// Any pct outside 0 to 100 falls to the shared status_unknown icon, which carries
    			// no colour band. As the last label it needs no break.
    			default: 
    				not = new Notification(R.drawable.status_unknown, null, System.currentTimeMillis());	
    			}

    		} else {

    			// Red icons go to pro users with pct <= round(low*100). When low is not below
    			// medium, every pct <= round(medium*100) lands here too. With low 0.15 and a
    			// higher medium, pct 15 and anything smaller reach this switch, including negative
    			// values.
    			switch (pct) {
    			case 0:
    				// A 0 reading lands here for any pro user whose low setting rounds to 0 or
    				// more, which covers every non-negative low setting.
    				not = new Notification(R.drawable.status_r0, null, System.currentTimeMillis());
    				break;
    			case 1:
    				not = new Notification(R.drawable.status_r1, null, System.currentTimeMillis());
    				break;	
    			case 2:
    				not = new Notification(R.drawable.status_r2, null, System.currentTimeMillis());
    				break;
    			case 3:
    				not = new Notification(R.drawable.status_r3, null, System.currentTimeMillis());
    				break;
    			case 4:
    				not = new Notification(R.drawable.status_r4, null, System.currentTimeMillis());
    				break;
    			case 5:
    				not = new Notification(R.drawable.status_r5, null, System.currentTimeMillis());
    				break;
    			case 6:
    				not = new Notification(R.drawable.status_r6, null, System.currentTimeMillis());
    				break;	
    			case 7:
    				not = new Notification(R.drawable.status_r7, null, System.currentTimeMillis());
    				break;
    			case 8:
    				not = new Notification(R.drawable.status_r8, null, System.currentTimeMillis());
    				break;
    			case 9:
    				not = new Notification(R.drawable.status_r9, null, System.currentTimeMillis());
    				break;

    			case 10:
    				not = new Notification(R.drawable.status_r10, null, System.currentTimeMillis());
    				break;
    			case 11:
    				not = new Notification(R.drawable.status_r11, null, System.currentTimeMillis());
    				break;
    			case 12:
    				not = new Notification(R.drawable.status_r12, null, System.currentTimeMillis());
    				break;
    			case 13:
    				not = new Notification(R.drawable.status_r13, null, System.currentTimeMillis());
    				break;	
    			case 14:
    				not = new Notification(R.drawable.status_r14, null, System.currentTimeMillis());
    				break;
    			case 15:
    				not = new Notification(R.drawable.status_r15, null, System.currentTimeMillis());
    				break;		
    			case 16:
    				not = new Notification(R.drawable.status_r16, null, System.currentTimeMillis());
    				break;	
    			case 17:
    				not = new Notification(R.drawable.status_r17, null, System.currentTimeMillis());
    				break;
    			case 18:
    				not = new Notification(R.drawable.status_r18, null, System.currentTimeMillis());
    				break;
    			case 19:
    				not = new Notification(R.drawable.status_r19, null, System.currentTimeMillis());
    				break;

    			case 20:
    				not = new Notification(R.drawable.status_r20, null, System.currentTimeMillis());
    				break;
    			case 21:
    				not = new Notification(R.drawable.status_r21, null, System.currentTimeMillis());
    				break;
    			case 22:
    				not = new Notification(R.drawable.status_r22, null, System.currentTimeMillis());
    				break;
    			case 23:
    				not = new Notification(R.drawable.status_r23, null, System.currentTimeMillis());
    				break;	
    			case 24:
    				not = new Notification(R.drawable.status_r24, null, System.currentTimeMillis());
    				break;
    			case 25:
    				not = new Notification(R.drawable.status_r25, null, System.currentTimeMillis());
    				break;		
    			case 26:
    				not = new Notification(R.drawable.status_r26, null, System.currentTimeMillis());
    				break;	
    			case 27:
    				not = new Notification(R.drawable.status_r27, null, System.currentTimeMillis());
    				break;
    			case 28:
    				not = new Notification(R.drawable.status_r28, null, System.currentTimeMillis());
    				break;
    			case 29:
    				not = new Notification(R.drawable.status_r29, null, System.currentTimeMillis());
    				break;

    			case 30:
    				not = new Notification(R.drawable.status_r30, null, System.currentTimeMillis());
    				break;
    			case 31:
    				not = new Notification(R.drawable.status_r31, null, System.currentTimeMillis());
    				break;
    			case 32:
    				not = new Notification(R.drawable.status_r32, null, System.currentTimeMillis());
    				break;
    			case 33:
    				not = new Notification(R.drawable.status_r33, null, System.currentTimeMillis());
    				break;	
    			case 34:
    				not = new Notification(R.drawable.status_r34, null, System.currentTimeMillis());
    				break;
    			case 35:
    				not = new Notification(R.drawable.status_r35, null, System.currentTimeMillis());
    				break;		
    			case 36:
    				not = new Notification(R.drawable.status_r36, null, System.currentTimeMillis());
    				break;	
    			case 37:
    				not = new Notification(R.drawable.status_r37, null, System.currentTimeMillis());
    				break;
    			case 38:
    				not = new Notification(R.drawable.status_r38, null, System.currentTimeMillis());
    				break;
    			case 39:
    				not = new Notification(R.drawable.status_r39, null, System.currentTimeMillis());
    				break;

    			case 40:
    				not = new Notification(R.drawable.status_r40, null, System.currentTimeMillis());
    				break;
    			case 41:
    				not = new Notification(R.drawable.status_r41, null, System.currentTimeMillis());
    				break;
    			case 42:
    				not = new Notification(R.drawable.status_r42, null, System.currentTimeMillis());
    				break;
    			case 43:
    				not = new Notification(R.drawable.status_r43, null, System.currentTimeMillis());
    				break;	
    			case 44:
    				not = new Notification(R.drawable.status_r44, null, System.currentTimeMillis());
    				break;
    			case 45:
    				not = new Notification(R.drawable.status_r45, null, System.currentTimeMillis());
    				break;		
    			case 46:
    				not = new Notification(R.drawable.status_r46, null, System.currentTimeMillis());
    				break;	
    			case 47:
    				not = new Notification(R.drawable.status_r47, null, System.currentTimeMillis());
    				break;
    			case 48:
    				not = new Notification(R.drawable.status_r48, null, System.currentTimeMillis());
    				break;
    			case 49:
    				not = new Notification(R.drawable.status_r49, null, System.currentTimeMillis());
    				break;

    			case 50:
    				not = new Notification(R.drawable.status_r50, null, System.currentTimeMillis());
    				break;
    			case 51:
    				not = new Notification(R.drawable.status_r51, null, System.currentTimeMillis());
    				break;
    			case 52:
    				not = new Notification(R.drawable.status_r52, null, System.currentTimeMillis());
    				break;
    			case 53:
    				not = new Notification(R.drawable.status_r53, null, System.currentTimeMillis());
    				break;	
    			case 54:
    				not = new Notification(R.drawable.status_r54, null, System.currentTimeMillis());
    				break;
    			case 55:
    				not = new Notification(R.drawable.status_r55, null, System.currentTimeMillis());
    				break;		
    			case 56:
    				not = new Notification(R.drawable.status_r56, null, System.currentTimeMillis());
    				break;	
    			case 57:
    				not = new Notification(R.drawable.status_r57, null, System.currentTimeMillis());
    				break;
    			case 58:
    				not = new Notification(R.drawable.status_r58, null, System.currentTimeMillis());
    				break;
    			case 59:
    				not = new Notification(R.drawable.status_r59, null, System.currentTimeMillis());
    				break;

    			case 60:
    				not = new Notification(R.drawable.status_r60, null, System.currentTimeMillis());
    				break;
    			case 61:
    				not = new Notification(R.drawable.status_r61, null, System.currentTimeMillis());
    				break;
    			case 62:
    				not = new Notification(R.drawable.status_r62, null, System.currentTimeMillis());
    				break;
    			case 63:
    				not = new Notification(R.drawable.status_r63, null, System.currentTimeMillis());
    				break;	
    			case 64:
    				not = new Notification(R.drawable.status_r64, null, System.currentTimeMillis());
    				break;
    			case 65:
    				not = new Notification(R.drawable.status_r65, null, System.currentTimeMillis());
    				break;		
    			case 66:
    				not = new Notification(R.drawable.status_r66, null, System.currentTimeMillis());
    				break;	
    			case 67:
    				not = new Notification(R.drawable.status_r67, null, System.currentTimeMillis());
    				break;
    			case 68:
    				not = new Notification(R.drawable.status_r68, null, System.currentTimeMillis());
    				break;
    			case 69:
    				not = new Notification(R.drawable.status_r69, null, System.currentTimeMillis());
    				break;

    			case 70:
    				not = new Notification(R.drawable.status_r70, null, System.currentTimeMillis());
    				break;
    			case 71:
    				not = new Notification(R.drawable.status_r71, null, System.currentTimeMillis());
    				break;
    			case 72:
    				not = new Notification(R.drawable.status_r72, null, System.currentTimeMillis());
    				break;
    			case 73:
    				not = new Notification(R.drawable.status_r73, null, System.currentTimeMillis());
    				break;	
    			case 74:
    				not = new Notification(R.drawable.status_r74, null, System.currentTimeMillis());
    				break;
    			case 75:
    				not = new Notification(R.drawable.status_r75, null, System.currentTimeMillis());
    				break;		
    			case 76:
    				not = new Notification(R.drawable.status_r76, null, System.currentTimeMillis());
    				break;	
    			case 77:
    				not = new Notification(R.drawable.status_r77, null, System.currentTimeMillis());
    				break;
    			case 78:
    				not = new Notification(R.drawable.status_r78, null, System.currentTimeMillis());
    				break;
    			case 79:
    				not = new Notification(R.drawable.status_r79, null, System.currentTimeMillis());
    				break;

    			case 80:
    				not = new Notification(R.drawable.status_r80, null, System.currentTimeMillis());
    				break;
    			case 81:
    				not = new Notification(R.drawable.status_r81, null, System.currentTimeMillis());
    				break;
    			case 82:
    				not = new Notification(R.drawable.status_r82, null, System.currentTimeMillis());
    				break;
    			case 83:
    				not = new Notification(R.drawable.status_r83, null, System.currentTimeMillis());
    				break;	
    			case 84:
    				not = new Notification(R.drawable.status_r84, null, System.currentTimeMillis());
    				break;
    			case 85:
    				not = new Notification(R.drawable.status_r85, null, System.currentTimeMillis());
    				break;		
    			case 86:
    				not = new Notification(R.drawable.status_r86, null, System.currentTimeMillis());
    				break;	
    			case 87:
    				not = new Notification(R.drawable.status_r87, null, System.currentTimeMillis());
    				break;
    			case 88:
    				not = new Notification(R.drawable.status_r88, null, System.currentTimeMillis());
    				break;
    			case 89:
    				not = new Notification(R.drawable.status_r89, null, System.currentTimeMillis());
    				break;

    			case 90:
    				not = new Notification(R.drawable.status_r90, null, System.currentTimeMillis());
    				break;
    			case 91:
    				not = new Notification(R.drawable.status_r91, null, System.currentTimeMillis());
    				break;
    			case 92:
    				not = new Notification(R.drawable.status_r92, null, System.currentTimeMillis());
    				break;
    			case 93:
    				not = new Notification(R.drawable.status_r93, null, System.currentTimeMillis());
    				break;	
    			case 94:
    				not = new Notification(R.drawable.status_r94, null, System.currentTimeMillis());
    				break;
    			case 95:
    				not = new Notification(R.drawable.status_r95, null, System.currentTimeMillis());
    				break;		
    			case 96:
    				not = new Notification(R.drawable.status_r96, null, System.currentTimeMillis());
    				break;	
    			case 97:
    				not = new Notification(R.drawable.status_r97, null, System.currentTimeMillis());
    				break;
    			case 98:
    				not = new Notification(R.drawable.status_r98, null, System.currentTimeMillis());
    				break;
    			case 99:
    				not = new Notification(R.drawable.status_r99, null, System.currentTimeMillis());
    				break;

    			// Case 100 is red only when both the medium and the low settings round to 100 or
    			// more. Otherwise 100 exceeds one of the thresholds and is coloured green or
    			// orange.
    			case 100:
    				not = new Notification(R.drawable.status_r100, null, System.currentTimeMillis());
    				break;
    			// A negative pct lands here and shows status_unknown rather than a red icon. For
    			// example, an estimated fraction of -0.02 gives -2, which fails the low test and
    			// reaches this default.
    			default: 
    				not = new Notification(R.drawable.status_unknown, null, System.currentTimeMillis());
    			}
    		}
    	} else {
    		// Green icons cover every pct for non-pro users and, for pro users, any pct above
    		// round(medium*100). The && short-circuits, so for non-pro users getMediumLevel is not
    		// even read and neither threshold setting affects the icon.
    		switch (pct) {
    		case 0:
    			not = new Notification(R.drawable.status_g0, null, System.currentTimeMillis());
    			break;
    		case 1:
    			not = new Notification(R.drawable.status_g1, null, System.currentTimeMillis());
    			break;	
    		case 2:
    			not = new Notification(R.drawable.status_g2, null, System.currentTimeMillis());
    			break;
    		case 3:
    			not = new Notification(R.drawable.status_g3, null, System.currentTimeMillis());
    			break;
    		case 4:
    			not = new Notification(R.drawable.status_g4, null, System.currentTimeMillis());
    			break;
    		case 5:
    			not = new Notification(R.drawable.status_g5, null, System.currentTimeMillis());
    			break;
    		case 6:
    			not = new Notification(R.drawable.status_g6, null, System.currentTimeMillis());
    			break;	
    		case 7:
    			not = new Notification(R.drawable.status_g7, null, System.currentTimeMillis());
    			break;
    		case 8:
    			not = new Notification(R.drawable.status_g8, null, System.currentTimeMillis());
    			break;
    		case 9:
    			not = new Notification(R.drawable.status_g9, null, System.currentTimeMillis());
    			break;

    		case 10:
    			not = new Notification(R.drawable.status_g10, null, System.currentTimeMillis());
    			break;
    		case 11:
    			not = new Notification(R.drawable.status_g11, null, System.currentTimeMillis());
    			break;
    		case 12:
    			not = new Notification(R.drawable.status_g12, null, System.currentTimeMillis());
    			break;
    		case 13:
    			not = new Notification(R.drawable.status_g13, null, System.currentTimeMillis());
    			break;	
    		case 14:
    			not = new Notification(R.drawable.status_g14, null, System.currentTimeMillis());
    			break;
    		case 15:
    			not = new Notification(R.drawable.status_g15, null, System.currentTimeMillis());
    			break;		
    		case 16:
    			not = new Notification(R.drawable.status_g16, null, System.currentTimeMillis());
    			break;	
    		case 17:
    			not = new Notification(R.drawable.status_g17, null, System.currentTimeMillis());
    			break;
    		case 18:
    			not = new Notification(R.drawable.status_g18, null, System.currentTimeMillis());
    			break;
    		case 19:
    			not = new Notification(R.drawable.status_g19, null, System.currentTimeMillis());
    			break;

    		case 20:
    			not = new Notification(R.drawable.status_g20, null, System.currentTimeMillis());
    			break;
    		case 21:
    			not = new Notification(R.drawable.status_g21, null, System.currentTimeMillis());
    			break;
    		case 22:
    			not = new Notification(R.drawable.status_g22, null, System.currentTimeMillis());
    			break;
    		case 23:
    			not = new Notification(R.drawable.status_g23, null, System.currentTimeMillis());
    			break;	
    		case 24:
    			not = new Notification(R.drawable.status_g24, null, System.currentTimeMillis());
    			break;
    		case 25:
    			not = new Notification(R.drawable.status_g25, null, System.currentTimeMillis());
    			break;		
    		case 26:
    			not = new Notification(R.drawable.status_g26, null, System.currentTimeMillis());
    			break;	
    		case 27:
    			not = new Notification(R.drawable.status_g27, null, System.currentTimeMillis());
    			break;
    		case 28:
    			not = new Notification(R.drawable.status_g28, null, System.currentTimeMillis());
    			break;
    		case 29:
    			not = new Notification(R.drawable.status_g29, null, System.currentTimeMillis());
    			break;

    		case 30:
    			not = new Notification(R.drawable.status_g30, null, System.currentTimeMillis());
    			break;
    		case 31:
    			not = new Notification(R.drawable.status_g31, null, System.currentTimeMillis());
    			break;
    		case 32:
    			not = new Notification(R.drawable.status_g32, null, System.currentTimeMillis());
    			break;
    		case 33:
    			not = new Notification(R.drawable.status_g33, null, System.currentTimeMillis());
    			break;	
    		case 34:
    			not = new Notification(R.drawable.status_g34, null, System.currentTimeMillis());
    			break;
    		case 35:
    			not = new Notification(R.drawable.status_g35, null, System.currentTimeMillis());
    			break;		
    		case 36:
    			not = new Notification(R.drawable.status_g36, null, System.currentTimeMillis());
    			break;	
    		case 37:
    			not = new Notification(R.drawable.status_g37, null, System.currentTimeMillis());
    			break;
    		case 38:
    			not = new Notification(R.drawable.status_g38, null, System.currentTimeMillis());
    			break;
    		case 39:
    			not = new Notification(R.drawable.status_g39, null, System.currentTimeMillis());
    			break;

    		case 40:
    			not = new Notification(R.drawable.status_g40, null, System.currentTimeMillis());
    			break;
    		case 41:
    			not = new Notification(R.drawable.status_g41, null, System.currentTimeMillis());
    			break;
    		case 42:
    			not = new Notification(R.drawable.status_g42, null, System.currentTimeMillis());
    			break;
    		case 43:
    			not = new Notification(R.drawable.status_g43, null, System.currentTimeMillis());
    			break;	
    		case 44:
    			not = new Notification(R.drawable.status_g44, null, System.currentTimeMillis());
    			break;
    		case 45:
    			not = new Notification(R.drawable.status_g45, null, System.currentTimeMillis());
    			break;		
    		case 46:
    			not = new Notification(R.drawable.status_g46, null, System.currentTimeMillis());
    			break;	
    		case 47:
    			not = new Notification(R.drawable.status_g47, null, System.currentTimeMillis());
    			break;
    		case 48:
    			not = new Notification(R.drawable.status_g48, null, System.currentTimeMillis());
    			break;
    		case 49:
    			not = new Notification(R.drawable.status_g49, null, System.currentTimeMillis());
    			break;

    		case 50:
    			not = new Notification(R.drawable.status_g50, null, System.currentTimeMillis());
    			break;
    		case 51:
    			not = new Notification(R.drawable.status_g51, null, System.currentTimeMillis());
    			break;
    		case 52:
    			not = new Notification(R.drawable.status_g52, null, System.currentTimeMillis());
    			break;
    		case 53:
    			not = new Notification(R.drawable.status_g53, null, System.currentTimeMillis());
    			break;	
    		case 54:
    			not = new Notification(R.drawable.status_g54, null, System.currentTimeMillis());
    			break;
    		case 55:
    			not = new Notification(R.drawable.status_g55, null, System.currentTimeMillis());
    			break;		
    		case 56:
    			not = new Notification(R.drawable.status_g56, null, System.currentTimeMillis());
    			break;	
    		case 57:
    			not = new Notification(R.drawable.status_g57, null, System.currentTimeMillis());
    			break;
    		case 58:
    			not = new Notification(R.drawable.status_g58, null, System.currentTimeMillis());
    			break;
    		case 59:
    			not = new Notification(R.drawable.status_g59, null, System.currentTimeMillis());
    			break;

    		case 60:
    			not = new Notification(R.drawable.status_g60, null, System.currentTimeMillis());
    			break;
    		case 61:
    			not = new Notification(R.drawable.status_g61, null, System.currentTimeMillis());
    			break;
    		case 62:
    			not = new Notification(R.drawable.status_g62, null, System.currentTimeMillis());
    			break;
    		case 63:
    			not = new Notification(R.drawable.status_g63, null, System.currentTimeMillis());
    			break;	
    		case 64:
    			not = new Notification(R.drawable.status_g64, null, System.currentTimeMillis());
    			break;
    		case 65:
    			not = new Notification(R.drawable.status_g65, null, System.currentTimeMillis());
    			break;		
    		case 66:
    			not = new Notification(R.drawable.status_g66, null, System.currentTimeMillis());
    			break;	
    		case 67:
    			not = new Notification(R.drawable.status_g67, null, System.currentTimeMillis());
    			break;
    		case 68:
    			not = new Notification(R.drawable.status_g68, null, System.currentTimeMillis());
    			break;
    		case 69:
    			not = new Notification(R.drawable.status_g69, null, System.currentTimeMillis());
    			break;

    		case 70:
    			not = new Notification(R.drawable.status_g70, null, System.currentTimeMillis());
    			break;
    		case 71:
    			not = new Notification(R.drawable.status_g71, null, System.currentTimeMillis());
    			break;
    		case 72:
    			not = new Notification(R.drawable.status_g72, null, System.currentTimeMillis());
    			break;
    		case 73:
    			not = new Notification(R.drawable.status_g73, null, System.currentTimeMillis());
    			break;	
    		case 74:
    			not = new Notification(R.drawable.status_g74, null, System.currentTimeMillis());
    			break;
    		case 75:
    			not = new Notification(R.drawable.status_g75, null, System.currentTimeMillis());
    			break;		
    		case 76:
    			not = new Notification(R.drawable.status_g76, null, System.currentTimeMillis());
    			break;	
    		case 77:
    			not = new Notification(R.drawable.status_g77, null, System.currentTimeMillis());
    			break;
    		case 78:
    			not = new Notification(R.drawable.status_g78, null, System.currentTimeMillis());
    			break;
    		case 79:
    			not = new Notification(R.drawable.status_g79, null, System.currentTimeMillis());
    			break;

    		case 80:
    			not = new Notification(R.drawable.status_g80, null, System.currentTimeMillis());
    			break;
    		case 81:
    			not = new Notification(R.drawable.status_g81, null, System.currentTimeMillis());
    			break;
    		case 82:
    			not = new Notification(R.drawable.status_g82, null, System.currentTimeMillis());
    			break;
    		case 83:
    			not = new Notification(R.drawable.status_g83, null, System.currentTimeMillis());
    			break;	
    		case 84:
    			not = new Notification(R.drawable.status_g84, null, System.currentTimeMillis());
    			break;
    		case 85:
    			not = new Notification(R.drawable.status_g85, null, System.currentTimeMillis());
    			break;		
    		case 86:
    			not = new Notification(R.drawable.status_g86, null, System.currentTimeMillis());
    			break;	
    		case 87:
    			not = new Notification(R.drawable.status_g87, null, System.currentTimeMillis());
    			break;
    		case 88:
    			not = new Notification(R.drawable.status_g88, null, System.currentTimeMillis());
    			break;
    		case 89:
    			not = new Notification(R.drawable.status_g89, null, System.currentTimeMillis());
    			break;

    		case 90:
    			not = new Notification(R.drawable.status_g90, null, System.currentTimeMillis());
    			break;
    		case 91:
    			not = new Notification(R.drawable.status_g91, null, System.currentTimeMillis());
    			break;
    		case 92:
    			not = new Notification(R.drawable.status_g92, null, System.currentTimeMillis());
    			break;
    		case 93:
    			not = new Notification(R.drawable.status_g93, null, System.currentTimeMillis());
    			break;	
    		case 94:
    			not = new Notification(R.drawable.status_g94, null, System.currentTimeMillis());
    			break;
    		case 95:
    			not = new Notification(R.drawable.status_g95, null, System.currentTimeMillis());
    			break;		
    		case 96:
    			not = new Notification(R.drawable.status_g96, null, System.currentTimeMillis());
    			break;	
    		case 97:
    			not = new Notification(R.drawable.status_g97, null, System.currentTimeMillis());
    			break;
    		case 98:
    			not = new Notification(R.drawable.status_g98, null, System.currentTimeMillis());
    			break;
    		case 99:
    			not = new Notification(R.drawable.status_g99, null, System.currentTimeMillis());
    			break;

    		// With the estimated setting, a fraction of 1.004 rounds to 100 and still gets this
    		// icon. A fraction of 1.006 rounds to 101 and falls to the default below.
    		case 100:
    			not = new Notification(R.drawable.status_g100, null, System.currentTimeMillis());
    			break;
    		// status_unknown is shared by all three colour switches, so an out-of-range pct shows
    		// the same icon whatever band it fell into.
    		default: 
    			not = new Notification(R.drawable.status_unknown, null, System.currentTimeMillis());
    		}
    	}


    	// Read once before branching. It feeds both the charging-below-100 title and the
    	// discharging title but is ignored in the full case.
    	String amtLeft = WidgetHelpers.getTextValue(context, "unknown", "left");
    	// Same exact Charging match as in getBatteryNotificationStatus. Title and body therefore
    	// pick the same state as long as the field does not change between the two reads.
    	if (BatteryDataFF.batteryStatus.equals("Charging")) {
    		// Checks the raw BatteryDataFF.level, not pct. The full message can therefore appear
    		// at a raw 100 even when the icon shows an estimate such as 97.
    		if (BatteryDataFF.level == 100) {
    			// The 'fullcharge' value is read only here, and it is passed the literal
    			// willnotfindthis as its first string argument rather than unknown.
    			String amtTotal = WidgetHelpers.getTextValue(context, "willnotfindthis", "fullcharge");
    			// Full state: fixed title and a text built from the fullcharge value, so a value V
    			// gives 'Total battery life: V'. getBatteryNotificationStatus is not used, so no
    			// Full at time appears.
    			not.setLatestEventInfo(context, 
    					"Battery Left - full" , 
    					"Total battery life: " + amtTotal,
    					contentIntent);
    		} else {
                // Charging below 100: the title is 'Charging Left - ' plus the left value. The
                // body comes from getBatteryNotificationStatus, which in this state returns either
                // Reading... or the Full at time.
                not.setLatestEventInfo(context, 
                        "Charging Left - " + amtLeft , 
                        getBatteryNotificationStatus(context),
                        contentIntent);
    		}
    	} else { 			
            // Any status other than Charging: with left value L the title is 'Battery Left - L',
            // and the body takes the 'Sys: ...% Est: ...' form from getBatteryNotificationStatus.
            not.setLatestEventInfo(context, 
                    "Battery Left - " + amtLeft,
                    getBatteryNotificationStatus(context),
                    contentIntent);
    	}

    	// The OR keeps any flags already set and adds both. FLAG_ONGOING_EVENT marks the
    	// notification as ongoing, and FLAG_NO_CLEAR keeps a clear-all action from removing it, so
    	// it stays until it is replaced or cancelled by its id.
    	not.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    	// Assigned directly as well as through setLatestEventInfo. Both use the same
    	// PendingIntent, so tapping opens MainApp in every branch.
    	not.contentIntent = contentIntent;

    	String ns = Context.NOTIFICATION_SERVICE;
    	// The system NotificationManager is looked up on each call rather than stored.
    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
    	// Posting under the fixed id replaces whatever was posted under it before, so at most one
    	// notification with this id is shown. The timestamp is the current time taken when the
    	// icon's Notification was created in this call.
    	mNotificationManager.notify(BATTERY_LEFT_ID, not);
	}

}
