/*
 * Keeps a battery receiver registered for as long as the service lives and does one-time startup
 * work. That work refreshes and schedules the UI, then moves readings from an old database file
 * into BatteryDataFF and deletes the file. onCreate and onStart both try to register, and the null
 * check lets only the first succeed. onDestroy unregisters and clears the started flag, so a
 * recreated service repeats the startup work.
 */
package com.belvotor.batteryleft;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.BatteryReading;
import com.belvotor.batteryleft.ui.UiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BootUpService extends Service {
	
	private BatteryBroadcastReceiver batteryReceiver = null;
	/**
	 * Guards the one-time work in onStart; it belongs to this service instance only.
	 */
	private boolean started = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		startReceiver();
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		stopReceiver();
		started = false;
    }
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startReceiver();
		
		// if we haven't started before!
		if (!started) {
			
			UiManager.forceUiRefresh(this);
			UiManager.scheduleUpdate(this);
			
			// check for readings
			File f = this.getDatabasePath("batteryleft.db");
			if (f.exists()) {
				try {
					SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, 
							SQLiteDatabase.OPEN_READONLY);
					// Columns are read by index below, so this order must match the BatteryReading
					// constructor arguments.
					Cursor c = db.query("readings", new String[]{"fromlevel", "tolevel", "seconds", 
							"batteryid", "dayofweek"}, null, null, null, null, null);
					if (c.moveToFirst()) {
						List<BatteryReading> readings = new ArrayList<BatteryReading>();
						do {
							BatteryReading reading = new BatteryReading(c.getInt(0), c.getInt(1), 
									c.getInt(2), c.getInt(3), c.getInt(4));
							readings.add(reading);
						} while (c.moveToNext());
						
						if (readings.size()>0) {
							BatteryDataFF data = BatteryDataFF.getInstance(this);
							// Readings are appended in one call, after the whole table has been
							// read.
							data.appendReadings(readings);
						}
					}
					c.close();
					db.close();
				} finally {
					// remove data file no matter what
					try {
						// Runs even if reading throws, so the old file is read at most once; any
						// exception still propagates after the delete.
						f.delete();
					} catch (Exception e) {
						Log.e("BatteryLeft", "Failed to remove old database file");
					}
				}
			}
			
			started = true;
		}
	}
	
	private void startReceiver() {
		if (batteryReceiver == null) {
			batteryReceiver = new BatteryBroadcastReceiver();
			
			// create filter for our intents
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// Registering RESET_READINGS on the same instance lets that broadcast clear the level
			// trackers this receiver keeps.
			filter.addAction(BatteryBroadcastReceiver.RESET_READINGS);
			
			// register receiver for battery updates - handles actual work!
			registerReceiver(batteryReceiver, filter);
		}
	}
	
	private void stopReceiver() {
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
			// Nulling the field lets a later startReceiver register a new receiver.
			batteryReceiver = null;
		}
	}
	
	public static void startMe(Context context) {
        Intent intent = new Intent(context, BootUpService.class);
        // Repeated calls reach the running instance through onStart again, where the started flag
        // keeps the startup work from repeating.
        context.startService(intent);
	}
}
