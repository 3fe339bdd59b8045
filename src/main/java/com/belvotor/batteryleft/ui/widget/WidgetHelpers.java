package com.belvotor.batteryleft.ui.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.app.MainApp;
import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.SettingsData;
import com.belvotor.batteryleft.util.Interpolator;

import java.util.Calendar;
import java.util.Date;

public class WidgetHelpers {
	/**
	 * Hours a full 0 to 100 charge is assumed to take on AC when charging has not yet gained a
	 * point; any other plugged value uses the USB figure below.
	 */
	public static final float AC_CHARGE_TIME_HOURS = 3f;	// default value
	public static final float USB_CHARGE_TIME_HOURS = 6f;	// default value
	
	/**
	 * Broadcast action string; a widget provider receiving it rebuilds all of its widget
	 * instances.
	 */
	public static final String UPDATE_ACTION = "updateWidgetDisplay";
	
	// preferences
	public static final String PREFS_NAME = "BatteryLeftPrefs";
	
	/**
	 * Same as the overload below with battery id -1, which is passed through to the reading count.
	 */
	public static String getAccuracy(Context context) {
		return getAccuracy(context, -1);
	}
	
	public static String getAccuracy(Context context, int batteryId) {
		BatteryDataFF dao = BatteryDataFF.getInstance(context);
		
		boolean dayOfWeekComp = SettingsData.getRespectDayOfWeek(context);
		// Distinct readings in the history, filtered by day of week when that setting is on; the
		// bands are 0-1 Inaccurate, 2-19 Rough, 20-98 Moderate, and 99 or more Accurate.
		int num = dao.getDistinctReadingCount(dayOfWeekComp, batteryId);
		
		String val = "";
		if (num < 2) {
			val = "Inaccurate";
		} else if (num < 20) {
			val = "Rough";
		} else if (num < 99) {
			val = "Moderate";
		} else {
			val = "Accurate";
		}
		
		return val;
	}
	
	/**
	 * Gives the clock time at which the battery should reach full while charging, or empty
	 * otherwise. The format is "h:mm" plus "a" or "p" in 12-hour mode, or "H:mm" in 24-hour mode.
	 * The result is empty when full, at level 100 while charging, or with no history. mode12Hour
	 * is unboxed, so a null argument throws NullPointerException.
	 */
	public static String getBatteryRealTimeStatus(Context context, Boolean mode12Hour) {
		// when will my battery hit 0%?
		String val = "";
		
		if (BatteryDataFF.batteryStatus.equals("Full")) {
			// means nothing ever...
			val = "";			
		} else if (BatteryDataFF.batteryStatus.equals("Charging")) {
			// The charge rate comes from progress since charging began: points gained and
			// milliseconds elapsed.
			int levelDelta = BatteryDataFF.level - BatteryDataFF.startChargeLevel;
			long timeDelta = (new Date()).getTime() - BatteryDataFF.startChargeTime;
			
			if (BatteryDataFF.level == 100) {
				// we've basically hit 100%, but the status hasn't updated yet
				val = "";
			} else if (levelDelta == 0) {
				// can't estimate, so just take the worst case (in minutes)
				float estimatedTime = (BatteryDataFF.plugged == BatteryManager.BATTERY_PLUGGED_AC ? AC_CHARGE_TIME_HOURS : USB_CHARGE_TIME_HOURS) * 60f * (100 - BatteryDataFF.level) / 100f;
				
				// With no progress yet, minutes come from the default hours scaled by the part still
				// to charge: AC at level 40 gives 3 * 60 * 0.6 = 108 minutes. Any
				// other plugged value uses the USB time.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MINUTE, Math.round(estimatedTime));
				
				if (mode12Hour) {
					// Hours 0 and 12 both show as 12, and the suffix is "p" from hour 12 on, so
					// 13:05 shows "1:05p" and 0:30 shows "12:30a".
					int hours = cal.getTime().getHours() % 12;
					if (hours == 0) {
						hours = 12;
					}
					val = String.format("%d:%02d%s", hours, cal.getTime().getMinutes(), (cal.getTime().getHours() > 11) ? "p" : "a");
				} else {
					val = String.format("%d:%02d", cal.getTime().getHours(), cal.getTime().getMinutes());
				}
			} else {
				float milliseconds = timeDelta;
				// Example: 10 points in 30 minutes is 180000 ms per point; at level 70 of scale
				// 100, 30 points remain, giving 5400000 ms, so the clock shown is 90 minutes from
				// now.
				float msPerCapacityPoint = milliseconds / levelDelta;
				
				float msTilFull = msPerCapacityPoint * (BatteryDataFF.scale - BatteryDataFF.level);				
				
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MILLISECOND, Math.round(msTilFull));
				
				if (mode12Hour) {
					int hours = cal.getTime().getHours() % 12;
					if (hours == 0) {
						hours = 12;
					}
					val = String.format("%d:%02d%s", hours, cal.getTime().getMinutes(), (cal.getTime().getHours() > 11) ? "p" : "a");
				} else {
					val = String.format("%d:%02d", cal.getTime().getHours(), cal.getTime().getMinutes());
				}
			}
		} else {
			if ((BatteryDataFF.level == -1) || (BatteryDataFF.scale == -1)) {
				return "";
			}
			
			val = "";
			
			// get total estimated time left in the circuit
			long totalTimeleftSeconds = getEstimatedFullChargeAvg(context);
			// A total of 0 means the history yields no full-to-empty time, so no clock time is
			// shown.
			if (totalTimeleftSeconds == 0) {
				return "";
			}
			
			// get the discharge time to the current level
			long secondsCurrentLevel = dischargeTimeToLevel(context, BatteryDataFF.level);
			
			// calculate how long we have left in seconds.
			long secondsLeft = totalTimeleftSeconds - secondsCurrentLevel;
			// Time already spent at the current level is taken off, so the estimate falls between
			// level changes; -1 means no such timestamp. Example: a total of 36000 s, 27000 s to
			// reach this level and 600 s since then leave 8400 s.
			if (BatteryDataFF.lastFullLevelTime != -1) {
				long secondsThisLevel = Math.round((new Date().getTime() - BatteryDataFF.lastFullLevelTime) / 1000f);
				secondsLeft -= secondsThisLevel;
			}
			
			Calendar cal = Calendar.getInstance();
			
			// An overdue estimate is placed one minute ahead instead of in the past.
			if (secondsLeft < 0) {
				// just say the battery's dead in one minute
				cal.add(Calendar.MINUTE, 1);
			} else {
				cal.add(Calendar.SECOND, (int)secondsLeft);
			}
			
			if (mode12Hour) {
				int hours = cal.getTime().getHours() % 12;
				if (hours == 0) {
					hours = 12;
				}
				val = String.format("%d:%02d%s", hours, cal.getTime().getMinutes(), (cal.getTime().getHours() > 11) ? "p" : "a");
			} else {
				val = String.format("%d:%02d", cal.getTime().getHours(), cal.getTime().getMinutes());
			}
		}
		
		return val;
	}
	
	/**
	 * Follows the same branches as getBatteryRealTimeStatus, but returns a duration "Xh MMm"
	 * rather than a clock time. It returns "full" when the charging estimate comes out negative
	 * and "empty" when the discharge estimate has run out.
	 */
	public static String getBatteryStatus(Context context) {
		String val = "";
		
		if (BatteryDataFF.batteryStatus.equals("Full")) {
			// means nothing ever...
			val = "";			
		} else if (BatteryDataFF.batteryStatus.equals("Charging")) {
			int levelDelta = BatteryDataFF.level - BatteryDataFF.startChargeLevel;
			long timeDelta = (new Date()).getTime() - BatteryDataFF.startChargeTime;
			
			if (BatteryDataFF.level == 100) {
				// we've basically hit 100%, but the status hasn't updated yet
				val = "";
			} else if (levelDelta == 0) {
				// we just started charging -- can't estimate anything
				float estimatedTime = (BatteryDataFF.plugged == BatteryManager.BATTERY_PLUGGED_AC ? AC_CHARGE_TIME_HOURS : USB_CHARGE_TIME_HOURS) * (100 - BatteryDataFF.level) / 100f;
				
				// In hours: USB at level 50 gives 6 * 0.5 = 3.0, shown as "3h 00m". This is
				// negative only for a level above 100.
				if (estimatedTime < 0) {
					val = "full";
				} else {
					// Example: 1.75 hours gives h 1 and minutesLeft 45, shown as "1h 45m".
					int hours = (int)Math.floor(estimatedTime);
					float minutesLeft = (estimatedTime - hours) * 60;
					int mins = (int)Math.floor(minutesLeft);
					
					// verify we aren't at 60 mins
					if (mins == 60) {
						hours++;
						mins = 0;
					}								
					val = String.format("%dh %02dm", hours, mins);
				}
			} else {
				// get the ms per point of capacity
				float milliseconds = timeDelta;
				// levelDelta is non-zero here; if the level has dropped since charging began it is
				// negative, msLeft and hours go negative, and the text becomes "full".
				float msPerCapacityPoint = milliseconds / levelDelta;
				
				// milliseconds left to full
				float msLeft = msPerCapacityPoint * (BatteryDataFF.scale - BatteryDataFF.level);
				
				// estimated time left to full
				float hours = ((msLeft / 1000f) / 60f) / 60f;
				
				if (hours < 0) {
					val = "full";
				} else {
					int h = (int)Math.floor(hours);
					int m = (int)Math.floor((hours - h) * 60f);
					
					if (m == 60) {
						m = 0;
						h++;
					}
					
					val = String.format("%dh %02dm", h, m);
				}
			}
		} else {
			// not charging
			if ((BatteryDataFF.level == -1) || (BatteryDataFF.scale == -1)) {
				return "";
			}

			val = "";
			
			// get total estimated time left in the circuit
			long totalTimeleftSeconds = getEstimatedFullChargeAvg(context);
			if (totalTimeleftSeconds == 0) {
				return "";
			}
			
			// get the discharge time to the current level
			long secondsCurrentLevel = dischargeTimeToLevel(context, BatteryDataFF.level);
			
			// calculate how long we have left in seconds.
			long secondsLeft = totalTimeleftSeconds - secondsCurrentLevel;
			// The clamp comes before the time at this level is subtracted, so secondsLeft can
			// still end below zero and show "empty".
			if (secondsLeft < 0) {
				secondsLeft = 0;
			}
			
			if (BatteryDataFF.lastFullLevelTime != -1) {
				long secondsThisLevel = Math.round((new Date().getTime() - BatteryDataFF.lastFullLevelTime) / 1000f);
				secondsLeft -= secondsThisLevel;
			}
			
			// Example: 5400 s is 1.5 hours, shown as "1h 30m".
			float hours = ( secondsLeft / 60f) / 60f;
			
			if (hours < 0) {
				val = "empty";
			} else {
				int h = (int)Math.floor(hours);
				int m = (int)Math.floor((hours - h) * 60f);
				
				if (m == 60) {
					m = 0;
					h++;
				}
				
				val = String.format("%dh %02dm", h, m);
			}
		}

		return val;
	}
	
	/**
	 * Returns the fraction of charge left, from 0 to 1. While charging, or when the total is 0,
	 * this is level over scale. Otherwise it is the remaining discharge time over the
	 * full-to-empty time. It returns -1 with no reading, and negative fractions become 0.01.
	 */
	public static float getEstimatedLeft(Context context) {
		float ret = -1f;
		
		if ((BatteryDataFF.level == -1) || (BatteryDataFF.scale == -1)) {
			return ret;
		}
		
		float pcStartLevel = (float)BatteryDataFF.level / (float)BatteryDataFF.scale;
		
		// get total estimated time left in the circuit
		long totalTimeleftSeconds = getEstimatedFullChargeAvg(context);
		if (totalTimeleftSeconds != 0) {
			if (!BatteryDataFF.batteryStatus.equals("Charging")) {
				// not charging -- get the undercurrent point
				long undercurrentTime = dischargeTimeToLevel(context, BatteryDataFF.level);
				
				// calculate now till the undercurrent point, total remaining
				long secondsLeft = totalTimeleftSeconds - undercurrentTime;
				if (BatteryDataFF.lastFullLevelTime != -1) {
					long secondsThisLevel = Math.round((new Date().getTime() - BatteryDataFF.lastFullLevelTime) / 1000f);
					secondsLeft -= secondsThisLevel;
				}
				
				// Example: a total of 36000 s, 18000 s to the current level and 1800 s spent at it
				// give 16200 / 36000 = 0.45.
				pcStartLevel = secondsLeft / (float)totalTimeleftSeconds;
			}
		}

		if (pcStartLevel < 0) {
			// even though we're past the undercurrent point for what the user's done in the past, just say "low"
			pcStartLevel = 0.01f;
		}
			
		ret = pcStartLevel;

		return ret;
	}
	
	/**
	 * Seconds of discharge from full down to toLevel, taken from the stored history, filtered by
	 * day of week when that setting is on; battery id -1 is passed through.
	 */
	public static long dischargeTimeToLevel(Context context, int toLevel) {
		return BatteryDataFF.getInstance(context).dischargeTimeToLevel(toLevel, SettingsData.getRespectDayOfWeek(context), -1);
	}
	
	/**
	 * Level 0 makes this the full-to-empty time, the base that each discharge estimate subtracts
	 * from.
	 */
	public static long getEstimatedFullChargeAvg(Context context) {
		return dischargeTimeToLevel(context, 0);
	}
	
	/**
	 * Picks the gauge colour for the fraction pct, with the low and medium levels compared to pct
	 * as fractions. With gradients on, the colour blends channel by channel: low to medium between
	 * the two levels, medium to high from the medium level to 1. At or below the low level it is
	 * plain low. Without gradients it steps from low to medium to high at those levels.
	 */
	public static int getFuelColor(float pct, Context context) {
		int newColor = SettingsData.getHighColor(context);
		
		if (SettingsData.getGradientColors(context)) {
			if ((pct) > (SettingsData.getMediumLevel(context))) {
				int col1 = SettingsData.getMediumColor(context);
				int col2 = SettingsData.getHighColor(context);
				// Alpha, red, green and blue are each interpolated separately, from the medium
				// colour's channel to the high colour's, as pct runs from the medium level to 1.
				int newA = Math.round(Interpolator.interpolate(SettingsData.getMediumLevel(context), 1, pct, Color.alpha(col1), Color.alpha(col2)));
				int newR = Math.round(Interpolator.interpolate(SettingsData.getMediumLevel(context), 1, pct, Color.red(col1), Color.red(col2)));
				int newG = Math.round(Interpolator.interpolate(SettingsData.getMediumLevel(context), 1, pct, Color.green(col1), Color.green(col2)));
				int newB = Math.round(Interpolator.interpolate(SettingsData.getMediumLevel(context), 1, pct, Color.blue(col1), Color.blue(col2)));
				newColor = Color.argb(newA, newR, newG, newB);
			} else if ((pct) > (SettingsData.getLowLevel(context))) {
				int col1 = SettingsData.getLowColor(context);
				int col2 = SettingsData.getMediumColor(context);
				int newA = Math.round(Interpolator.interpolate(SettingsData.getLowLevel(context), SettingsData.getMediumLevel(context), pct, Color.alpha(col1), Color.alpha(col2)));
				int newR = Math.round(Interpolator.interpolate(SettingsData.getLowLevel(context), SettingsData.getMediumLevel(context), pct, Color.red(col1), Color.red(col2)));
				int newG = Math.round(Interpolator.interpolate(SettingsData.getLowLevel(context), SettingsData.getMediumLevel(context), pct, Color.green(col1), Color.green(col2)));
				int newB = Math.round(Interpolator.interpolate(SettingsData.getLowLevel(context), SettingsData.getMediumLevel(context), pct, Color.blue(col1), Color.blue(col2)));
				newColor = Color.argb(newA, newR, newG, newB);
			} else {
				newColor = SettingsData.getLowColor(context);
			}
		} else {
			if ((pct) <= (SettingsData.getLowLevel(context))) {
				newColor = SettingsData.getLowColor(context);
			} else if ((pct) <= (SettingsData.getMediumLevel(context))) {
				newColor = SettingsData.getMediumColor(context);
			} else {
				// already set above
			}
		}
		
		return newColor;
	}
	
	/**
	 * Fills the widget views: the charging indicator, three texts, a tap intent that opens
	 * MainApp, and the fuel bitmap. fuelRect is given in the coordinates of an image of
	 * batteryOrigSize and is scaled in place to the background, so the caller's Rect is changed.
	 * Pass a fresh one on each call, as WidgetSmall does.
	 */
	public static void buildView(Context context, RemoteViews view, Rect fuelRect, Point batteryOrigSize) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		view.setViewVisibility(R.id.Charging, BatteryDataFF.batteryStatus.equals("Charging") ? View.VISIBLE : View.INVISIBLE);
				
		String hours, percent, definition;
		
		// Only "Discharging" selects the discharge text keys; any other status, Full included,
		// uses the charging keys and their defaults.
		if (BatteryDataFF.batteryStatus.equals("Discharging")) {
			hours = WidgetHelpers.getTextValue(context, "main_text", "left");
			percent = WidgetHelpers.getTextValue(context, "secondary_text", "estimated");
			definition = WidgetHelpers.getTextValue(context, "bottom_text", "accuracy");
		} else {
			hours = WidgetHelpers.getTextValue(context, "main_text_charging", "left");
			percent = WidgetHelpers.getTextValue(context, "secondary_text_charging", "system");
			definition = WidgetHelpers.getTextValue(context, "bottom_text_charging", "none");
		}
		
		view.setTextViewText(R.id.hours, hours);
		view.setTextViewText(R.id.percent, percent);
		view.setTextViewText(R.id.definition, definition);
		
		// open the main app when the widget is touched
		Intent defineIntent = new Intent(context, MainApp.class);
		PendingIntent intent = PendingIntent.getActivity(context, 0, defineIntent, 0);
		view.setOnClickPendingIntent(R.id.widget, intent);

		// By default the gauge fills to the system level; the widget-percent setting can switch it
		// to the time-based or voltage-based estimate.
		float pct = (float)BatteryDataFF.level / (float)BatteryDataFF.scale;
		
		if (SettingsData.getWidgetPc(context).equals("estimated")) {
			// estimate where on the bell curve we think we are -- simple estimate -- whatever we are now compared with our undercurrent point
			pct = getEstimatedLeft(context);
		} else if (SettingsData.getWidgetPc(context).equals("estimatedmv")) {
			pct = getMvEstimateVal(context) / 100f;
		}
		
		// perform the actual drawing on a transparent bitmap
		Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_new_bg_large);
		
		// Empty bitmap the size of the background; the fuel is painted first and the background
		// drawn on top, so the fuel shows only through the background's transparent parts.
		Bitmap bmp = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_4444);
		
		// update the locations based on the aspect ratios
		float widthRatio = 1.0f * bg.getWidth() / batteryOrigSize.x;
		float heightRatio = 1.0f * bg.getHeight() / batteryOrigSize.y;
		
		// Example: a background 288 px wide against an original width of 144 gives widthRatio 2,
		// so left 9 becomes 18 and right 130 becomes 260; Rect fields are ints, so each product is
		// truncated.
		fuelRect.left *= widthRatio;
		fuelRect.right *= widthRatio;
		fuelRect.top *= heightRatio;
		fuelRect.bottom *= heightRatio;
		
		int fuelFullWidth = fuelRect.width();
		// Example: a fuel width of 242 px at pct 0.45 fills round(108.9) = 109 columns.
		int fuelWidth = Math.round(fuelFullWidth * pct);
		
		Canvas c = new Canvas(bmp);

		Paint fuel = new Paint();

		boolean solidColor = settings.getBoolean("solid_color", true);
		if (solidColor) {
			int newColor = getFuelColor(pct, context);
			fuel.setColor(newColor);
			fuel.setStyle(Paint.Style.FILL);
			
			c.drawRect(fuelRect.left, fuelRect.top, fuelRect.left + fuelWidth, fuelRect.bottom, fuel);
		} else {
			// draw the fuel one column at a time, colored by its position
			for (int i = 0; i < fuelWidth; i++) {
				// Each column's colour depends on its position across the full width, not on pct,
				// so the filled part shows the gradient from empty up to the current level.
				float floatCurPct = (float)i / (float)fuelFullWidth;
				
				int newColor = getFuelColor(floatCurPct, context);
				fuel.setColor(newColor);
				fuel.setStyle(Paint.Style.FILL_AND_STROKE);				
				
				c.drawLine(fuelRect.left + i, fuelRect.top,
					fuelRect.left + i, fuelRect.bottom, fuel);
			}			
		}
		
		Paint alphaPaint = new Paint();
		c.drawBitmap(bg, 0, 0, alphaPaint);
		
		view.setImageViewBitmap(R.id.FuelBitmap, bmp);	
	}
	
	public static String getVoltage() {
		return "" + BatteryDataFF.volt + "mV";
	}

	public static String getTempC() {
		// The temperature is held in tenths of a degree Celsius: 312 gives "31.2°C", and in
		// getTempF 31.2 * 1.8 + 32 = 88.16, shown as "88.2°F".
		double tempc = (BatteryDataFF.temp / 10.0);		
		return String.format("%1.1f°C", tempc);
	}
	
	public static String getTempF() {
		double tempc = (BatteryDataFF.temp / 10.0);
		double tempf = (tempc*1.8)+32.0;
		return String.format("%1.1f°F", tempf);
	}
	
	public static int getPxFromDp(Context context, int dps) {
		float scale = context.getResources().getDisplayMetrics().density;
		Log.d("BatteryLeft", "scale: " + scale);
		// Adding 0.5 before truncating rounds positive values: density 1.5 and 15 dp give 22.5 +
		// 0.5 = 23 px.
		return (int) (dps*scale + 0.5f);
	}
	
	/**
	 * Returns an empty string while charging and "100%" when full; otherwise it returns the
	 * voltage-based percentage with a percent sign.
	 */
	public static String getMvEstimate(Context context) {
		String val = "";
		
		if (BatteryDataFF.batteryStatus.equals("Charging")) {
			val = "";
		} else if (BatteryDataFF.batteryStatus.equals("Full")) {
			val = "100%";
		} else {
			int pc = getMvEstimateVal(context);
			val = pc + "%";
		}
		
		return val;		
	}
	
	/**
	 * While charging this returns the system level, and when full 100. Otherwise it maps the
	 * voltage from the range lowmv..highmv onto lowmvlevel..100 and clamps the result to 0..100.
	 * Unset limits default to 3500 and 4200 mV, and -1 means no voltage reading.
	 */
	public static int getMvEstimateVal(Context context) {
		int pc = -1;
		
		if (BatteryDataFF.batteryStatus.equals("Charging")) {
			pc = BatteryDataFF.level;
		} else if (BatteryDataFF.batteryStatus.equals("Full")) {
			pc = 100;
		} else {
			if (BatteryDataFF.volt != -1) {
				// estimate from voltage
				BatteryDataFF data = BatteryDataFF.getInstance(context);
				int highmv = data.getSettingInt("highmv", -1);
				int lowmv = data.getSettingInt("lowmv", -1);
				int lowmvlevel = data.getSettingInt("lowmvlevel", -1);
				
				if (highmv == -1) {
					highmv = 4200;
				}
				
				if (lowmv == -1) {
					lowmv = 3500;
				}
				
				pc = Math.round(Interpolator.interpolate(lowmv, highmv, BatteryDataFF.volt, lowmvlevel, 100));
				if (pc > 100) {
					pc = 100;
				}
				if (pc < 0) {
					pc = 0;
				}
			}				
		}

		return pc;
	}
	
	public static String getTextValue(Context context, String textId, String defaultTextType) {
		return getTextValue(context, textId, defaultTextType, -1);
	}
	
	/**
	 * Looks up the type stored under textId in PREFS_NAME, or defaultTextType when unset, and
	 * returns its text; an unrecognised type gives an empty string, and batteryId reaches only the
	 * accuracy lookup.
	 */
	public static String getTextValue(Context context, String textId, String defaultTextType, int batteryId) {
		String val = "";
		
		SharedPreferences settings = context.getSharedPreferences(WidgetHelpers.PREFS_NAME, Context.MODE_PRIVATE);
		String typeId = settings.getString(textId, defaultTextType);
		
		if (typeId.equals("estimated")) {
			float f = getEstimatedLeft(context);
			if (f < 0) {
				val = "wait...";
			} else {			
				// Example: an estimate of 0.456 becomes round(45.6) = 46, shown as "46%".
				int pc = Math.round(f * 100f);				
				val = "" + pc + "%";
			}
		} else if (typeId.equals("estimatedmv")) {
			val = getMvEstimate(context);
		} else if (typeId.equals("system")) {
			if (BatteryDataFF.level == -1) {
				val = "wait...";
			} else {
				val = "" + BatteryDataFF.level + "%";
			}
		} else if (typeId.equals("accuracy")) {
			val = WidgetHelpers.getAccuracy(context, batteryId);
		} else if (typeId.equals("left")) {
			val = WidgetHelpers.getBatteryStatus(context);
		} else if (typeId.equals("dead12")) {
			val = WidgetHelpers.getBatteryRealTimeStatus(context, true);
		} else if (typeId.equals("dead24")) {
			val = WidgetHelpers.getBatteryRealTimeStatus(context, false);
		} else if (typeId.equals("fullcharge")) {
			long f = WidgetHelpers.getEstimatedFullChargeAvg(context);
			if (f == -1) {
				val = "wait...";
			} else {
				val = WidgetHelpers.prettyPrintSeconds(f);
			}
		} else if (typeId.equals("voltage")) {
			val = WidgetHelpers.getVoltage();
		} else if (typeId.equals("tempc")) {
			val = WidgetHelpers.getTempC();
		} else if (typeId.equals("tempf")) {
			val = WidgetHelpers.getTempF();
		}
		
		return val;
	}

	/**
	 * Formats seconds as "H:MM" with minutes rounded to the nearest one: 5470 s is 91.17 minutes,
	 * shown as "1:31".
	 */
	public static String prettyPrintSeconds(long f) {
		float mins = f / 60f;
		float hours = mins / 60f;
		
		int hr = (int)Math.floor(hours);
		int min = Math.round((hours - hr) * 60f); 
		
		// 3599 s rounds up to 60 minutes, which is the next hour
		if (min == 60) {
			hr++;
			min = 0;
		}
		
		return String.format("%d:%02d", hr, min);
	}

}
