/*
 * Tracks battery broadcasts and turns each one-percent drop while discharging into a timed reading
 * for calibration. Each battery-changed event updates the shared static fields of BatteryDataFF.
 * It then branches on status: charging records the lowest starting level, full marks the next
 * discharge reading as the measuring start, and any other status measures the time between level
 * drops. The instance fields lastLevel, lastFullLevel and wasBatteryFull carry state between
 * events, so the same registered instance must receive them in order. Whenever something visible
 * changed, the widget and the app display are told to refresh.
 */
package com.belvotor.batteryleft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.IntermediateReader;
import com.belvotor.batteryleft.data.SettingsData;
import com.belvotor.batteryleft.ui.UiManager;
import com.belvotor.batteryleft.ui.widget.WidgetHelpers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatteryBroadcastReceiver extends BroadcastReceiver {
	
	public static String RESET_READINGS = "RESET_READINGS";
	
	private SharedPreferences settings = null;
	private boolean wasBatteryFull = false;
	/**
	 * Level at the previous discharging event; -1 means no reading yet in this pass.
	 */
	private int lastLevel = -1;
	/**
	 * Level that starts the current timed interval, paired with BatteryDataFF.lastFullLevelTime;
	 * -1 until a starting point is found.
	 */
	private int lastFullLevel = -1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Only the two level trackers are cleared, so measuring restarts from the next battery
		// event; wasBatteryFull and the stored start time are left as they are.
		if (action.equals(RESET_READINGS)) {
			lastFullLevel = -1;
			lastLevel = -1;
		} else {
		
			// Loaded once per receiver instance and reused on every later event for the pebble
			// setting.
			if (settings == null) {
				settings = context.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE);
	        }
			
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				boolean updateUI = false;
				// Captured before the fields are overwritten, so the discharging branch can tell a
				// real drop from a repeat of the same level.
				int prevLevel = BatteryDataFF.level;
				
				// Missing extras fall back to these defaults, so a missing level reads as 0 and a
				// missing scale as 100.
				BatteryDataFF.level = intent.getIntExtra("level", 0);
				BatteryDataFF.scale = intent.getIntExtra("scale", 100);
				BatteryDataFF.temp = intent.getIntExtra("temperature", -1);
				BatteryDataFF.volt = intent.getIntExtra("voltage", -1);
				
				int statusVal = intent.getIntExtra("status", -1);
				switch (statusVal)
		        {
		            case BatteryManager.BATTERY_STATUS_CHARGING:
		            	BatteryDataFF.plugged = intent.getIntExtra("plugged", 0);
		            	
		            	// have we not seen a battery charging level before?
		            	if (BatteryDataFF.startChargeLevel == -1) {
		            		// A reading scheduled during the previous discharge is cancelled now
		            		// that charging has begun.
		            		if (IntermediateReader.isScheduled) {
		            			IntermediateReader.cancelScheduledReading(context);
		            		}
		            		
		            		// so, now that we're charging, reset reading values
		                	lastLevel = -1;
		                	lastFullLevel = -1;
		                	BatteryDataFF.lastFullLevelTime = -1;
		            		wasBatteryFull=false;
		            		BatteryDataFF.batteryStatus = "Charging";
		            		updateUI = true;
		            		
		            		// save starting level and time
		            		BatteryDataFF.startChargeLevel = BatteryDataFF.level;
		            		// startChargeLevel stays set while charging continues, so this block
		            		// runs only on the first charging event after a non-charging one,
		            		// which resets it to -1.
		            		BatteryDataFF.startChargeTime = new Date().getTime();
		            	} else if (BatteryDataFF.level < BatteryDataFF.startChargeLevel) {
		            		// remember the lowest level seen while charging as the starting point
							updateUI = true;
							BatteryDataFF.startChargeLevel = BatteryDataFF.level;
							BatteryDataFF.startChargeTime = new Date().getTime();
		            	} else if (BatteryDataFF.level > BatteryDataFF.startChargeLevel) {
		            		// A rise only refreshes the UI; the start level and time stay put, so
		            		// progress is measured from the lowest point seen.
		            		updateUI = true;
		            	}
		                break;
		            case BatteryManager.BATTERY_STATUS_FULL:
		            	// reset reading values and remember that the battery was full
		            	lastLevel = -1;
		            	lastFullLevel = -1;
		            	BatteryDataFF.lastFullLevelTime = -1;
		            	// Makes the first discharging event take its level as the measuring start
		            	// (Case 1 below).
		            	wasBatteryFull = true;
		            	BatteryDataFF.batteryStatus = "Full";
		                updateUI = true;
		                break;
		            default:
		            	// pebble notifications
						Boolean notifyPebble = settings.getBoolean("pebble_notify", false);
						if (notifyPebble) {
							// The low level is a fraction, so 0.15 becomes 15.0. The alert fires
							// only when the level drops onto exactly that value, e.g. from 16 to
							// 15, and not when it stays at 15 or jumps from 16 to 14.
							float f = (SettingsData.getLowLevel(context) * 100);
							
							if (BatteryDataFF.level <  prevLevel && BatteryDataFF.level == Math.round(f)) {
								
								// Sent as a broadcast with one alert serialized as a one-element
								// JSON array in the notificationData extra.
								Intent i = new Intent("com.getpebble.action.SEND_NOTIFICATION");
								final Map<String,String> data = new HashMap<String, String>();
								data.put("title", "Battery Left");
						    	data.put("body", "Phone battery has reached low level! Time left: " + WidgetHelpers.getTextValue(context, "unknown", "left"));
						    	
						    	final JSONObject jsonData = new JSONObject(data);
								final String notificationData = new JSONArray().put(jsonData).toString();
						    	
								i.putExtra("messageType", "PEBBLE_ALERT");
								i.putExtra("sender", "BatteryLeft");
						    	i.putExtra("notificationData", notificationData);
					
								context.sendBroadcast(i);
							}
						}
						
		            	// Clearing the charge start lets the next charging event record a fresh
		            	// starting level.
		            	BatteryDataFF.startChargeLevel = -1;
		            	if (!BatteryDataFF.batteryStatus.equals("Discharging")) {
		            		updateUI = true;
		            	}
		            	BatteryDataFF.batteryStatus = "Discharging";
		            	
		            	// the starting point for measuring is found in one of two ways:
		            	//     Case 1: a full battery event was received; the current level is the starting point.
		            	//     Case 2: the full event was missed; the first level change after the first
		            	//             reading becomes the starting point.
		            	if (wasBatteryFull) {
							lastLevel = BatteryDataFF.level;
		            		
		            		// first reading after being full is the starting point
							lastFullLevel = BatteryDataFF.level;
							
							// grab current time to remember elapsed time 
							BatteryDataFF.lastFullLevelTime = new Date().getTime();
							
	   		   		    	// store the highest voltage reading
	   		   		    	BatteryDataFF.getInstance(context).setSetting("highmv", ""+BatteryDataFF.volt);
	   		   		    	
		            	} else if (lastLevel == -1) {
							// this is the first battery reading for this pass.
							// all we do is remember this value
							lastLevel = BatteryDataFF.level;
						} else if (lastFullLevel == -1) {
							// we determined we weren't full.  see if we've had any percent changes
							// and if we haven't remember this one
							if (lastLevel != BatteryDataFF.level) {
								// Example for Case 2: readings 80, 80, 79 set lastLevel to 80,
								// then do nothing, then make 79 the start with its time; a later
								// 78 stores an interval from 79 to 78.
								lastLevel = lastFullLevel = BatteryDataFF.level;
								
								// grab current time to remember elapsed time 
								BatteryDataFF.lastFullLevelTime = new Date().getTime();
							}
						}
		            	
		            	// anything needing processing above if percent has changed 
		            	// make sure current percent differs from last percent
		            	if (lastFullLevel != -1 && lastFullLevel != BatteryDataFF.level) {
							// if the last level is less than the current level, ignore this
							// scenario, treating it as if we never had any percentage changes
							if (lastFullLevel > BatteryDataFF.level) {
		            		
								// get current time and elapsed time since last actual percent change;
								// the last time is remembered regardless of whether a reading is saved
								long currentMs = new Date().getTime();
								// Example: 90,400 ms since the last drop becomes 90.4 seconds,
								// which rounds to 90.
								long recentTimeBetweenLevels = currentMs - BatteryDataFF.lastFullLevelTime;
								recentTimeBetweenLevels = Math.round(recentTimeBetweenLevels / 1000f);
		
								BatteryDataFF data = BatteryDataFF.getInstance(context);
								if (data.getIsCalibrating()) {
									// The boolean result gates both the instant refresh and the
									// calibration check, so neither happens when nothing is
									// stored.
									if (data.storeDischargeTime(lastFullLevel, 
											BatteryDataFF.level, recentTimeBetweenLevels, SettingsData.getRespectDayOfWeek(context))) {
										if (SettingsData.getInstantUpdate(context)) {
											updateUI = true;
										}
										
										// wait until we have at least 100 readings to turn off
										// calibration, and also only if the customer has selected to have
										// the auto turn off occur
										int readings = data.getDistinctReadingCount(SettingsData.getRespectDayOfWeek(context), -1);
										if (readings >= 100 && data.getStopCalibratingWhenAccurate()) {
											data.setIsCalibrating(false);
										}
									}
								}
		            		
								// ok, time to remember some things for the next go-around
								lastLevel = lastFullLevel = BatteryDataFF.level;
								// Reusing currentMs makes the next interval start exactly where
								// this one ended; the start advances even when calibration is off.
								BatteryDataFF.lastFullLevelTime = currentMs;
	
								// is the power about to actually die? if so setup the alarm in case we can
								// restart the phone
								if (BatteryDataFF.level <= 5) {
									IntermediateReader.resetAndScheduleReading(context);
								}
							}
		            	}
		            	// Cleared after every discharging event, so the full-battery start applies
		            	// only to the first one.
		            	wasBatteryFull = false;
		            	break;
		        }
				
				// Set by a status change, a charge-level change or a stored reading; discharge
				// events that change nothing skip both refreshes.
				if (updateUI) {
					// force a ui update
					UiManager.forceUiRefresh(context);
					// also tell the app display to update
					Intent i = new Intent("updateAppDisplay");
					context.sendBroadcast(i);
				}
			}
		}
	}
}
