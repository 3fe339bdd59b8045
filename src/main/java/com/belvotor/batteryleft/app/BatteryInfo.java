/*
 * Shows every field of the battery-changed broadcast as a labelled line of text, along with the
 * time since boot. The receiver is registered in onResume and released in onPause, so the screen
 * is only updated while it is in front, and each return to the front refills it at once. onStart
 * and onStop report the screen's start and stop to the analytics tracker.
 */
package com.belvotor.batteryleft.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.ui.widget.WidgetHelpers;

/**
 * Shows the fields of the battery-changed broadcast: the sticky one when the screen opens, then
 * each new one while it is open.
 */
public class BatteryInfo extends Activity {

	/**
	 * The same instance must be passed to both registerReceiver and unregisterReceiver. It hands
	 * every intent it gets to showBattery on the main thread.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showBattery(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.battery_info);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sticky broadcast is delivered to the receiver at once.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onPause() {
		// This balances the single registration in onResume. Registration only happens in
		// onResume, so every pause has a matching registered receiver to remove.
		unregisterReceiver(batteryReceiver);
		super.onPause();
	}

	private void showBattery(Intent intent) {
		String status;
		// A missing extra reads as -1, and like any value not listed it shows "Unknown".
		switch (intent.getIntExtra("status", -1)) {
			case BatteryManager.BATTERY_STATUS_CHARGING: status = "Charging"; break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING: status = "Discharging"; break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING: status = "Not charging"; break;
			case BatteryManager.BATTERY_STATUS_FULL: status = "Full"; break;
			default: status = "Unknown"; break;
		}
		String power;
		// Any value other than AC or USB shows "Battery", including a missing extra, which reads
		// as 0.
		switch (intent.getIntExtra("plugged", 0)) {
			case BatteryManager.BATTERY_PLUGGED_AC: power = "AC"; break;
			case BatteryManager.BATTERY_PLUGGED_USB: power = "USB"; break;
			default: power = "Battery"; break;
		}
		String health;
		switch (intent.getIntExtra("health", -1)) {
			case BatteryManager.BATTERY_HEALTH_GOOD: health = "Good"; break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT: health = "Overheat"; break;
			case BatteryManager.BATTERY_HEALTH_DEAD: health = "Dead"; break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: health = "Over voltage"; break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: health = "Failure"; break;
			default: health = "Unknown"; break;
		}
		// Temperature comes in tenths of a degree Celsius.
		int temp = intent.getIntExtra("temperature", 0);

		setText(R.id.status, "Status: " + status);
		setText(R.id.power, "Power: " + power);
		setText(R.id.level, "Level: " + intent.getIntExtra("level", 0));
		setText(R.id.scale, "Scale: " + intent.getIntExtra("scale", 0));
		setText(R.id.health, "Health: " + health);
		setText(R.id.voltage, "Voltage: " + intent.getIntExtra("voltage", 0) + "mV");
		// For example, 305 becomes 30.5 and shows as "30.5°C". String.format uses the default
		// locale, so the decimal mark can be a comma.
		setText(R.id.temperature, "Temperature: " + String.format("%1.1f°C", temp / 10.0));
		// getStringExtra gives null when the extra is absent, and the line then reads "Technology:
		// null".
		setText(R.id.technology, "Technology: " + intent.getStringExtra("technology"));
		// elapsedRealtime counts milliseconds since boot, including deep sleep, and dividing by
		// 1000 gives whole seconds. The uptime only refreshes when a new battery broadcast
		// arrives.
		setText(R.id.uptime, "Uptime: " + WidgetHelpers.prettyPrintSeconds(SystemClock.elapsedRealtime() / 1000));
	}

	/**
	 * Requires that id to be a TextView in R.layout.battery_info. Otherwise findViewById gives
	 * null or the cast fails.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
