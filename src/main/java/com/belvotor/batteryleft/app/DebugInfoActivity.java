/*
 * Lists every entry of the BatteryLeftPrefs preferences as key:value lines in a plain TextView, in
 * the order the map's key set yields them.
 */
package com.belvotor.batteryleft.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Map;

public class DebugInfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = this.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE);
	
		Map<String,?> map = settings.getAll();
		
		String val = "";
		for(String key : map.keySet())
		{
			Object o = map.get(key);
			// Each value is read again with the getter for its runtime type; a type not matched
			// here, such as a string set, prints NO IDEA without its key.
			if(o instanceof Float) {
				val += key + ":" + settings.getFloat(key, 0); 
			} else if(o instanceof Integer) {
				val += key + ":" + settings.getInt(key, 0);
			} else if(o instanceof Long) {
				val += key + ":" + settings.getLong(key, 0);				
			} else if(o instanceof String) {
				val += key + ":" + settings.getString(key, "");
			} else if(o instanceof Boolean) {
				val += key + ":" + settings.getBoolean(key, false);
			} else {
				val += "NO IDEA";
			}
			val += "\n";
		}
		
		TextView tv = new TextView(this);
		tv.setText(val);
		this.setContentView(tv);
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
