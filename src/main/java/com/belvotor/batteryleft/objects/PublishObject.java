/*
 * Gathers a diagnostic snapshot of the device and the app's state and renders it as one JSON
 * string. The constructor copies Build constants and two telephony values into fields, then builds
 * appPrefs from three sources in order: every entry in the "BatteryLeftPrefs" preferences under
 * its own key, static battery values from BatteryDataFF under "* " keys, and BatteryDataFF
 * settings and readings under "> " and "+ " keys. toString then packs all fields into a flat JSON
 * object, with appPrefs as a single string value.
 */
package com.belvotor.batteryleft.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belvotor.batteryleft.data.BatteryDataFF;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishObject {
String board;

String brand;

String device;

String display;

String fingerprint;

String host;

String id;

String model;

String product;

String tags;

long time;

String type;

String user;

String version;

String appPrefs;

String network;

String uniqueId;

public PublishObject(Context context, TelephonyManager tel) {
    super();
    board = Build.BOARD;
    brand = Build.BRAND;
    device = Build.DEVICE;
    display = Build.DISPLAY;
    fingerprint = Build.FINGERPRINT;
    host = Build.HOST;
    id = Build.ID;
    model = Build.MODEL;
    product = Build.PRODUCT;
    tags = Build.TAGS;
    time = Build.TIME;
    type = Build.TYPE;
    user = Build.USER;
    version = Build.VERSION.RELEASE;
    uniqueId = tel.getDeviceId();
    network = tel.getNetworkOperatorName();
    
    SharedPreferences prefs = context.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE);
    Map<String, ?> all = prefs.getAll();
    JSONObject json = new JSONObject();
    for (String key : all.keySet()) {
    	Object val = all.get(key);
    	try {
		    // Each stored value is read again with the getter matching its runtime type, so the
		    // zero or empty defaults are never used for a key that exists. Values of any other
		    // type, such as string sets, are skipped.
		    if (val instanceof Float) {
				json.put(key, prefs.getFloat(key, 0));
		    } else if (val instanceof Integer) {
				json.put(key, prefs.getInt(key, 0));
		    } else if (val instanceof Long) {
				json.put(key, prefs.getLong(key, 0));
		    } else if (val instanceof String) { 
				json.put(key, prefs.getString(key, ""));
		    } else if (val instanceof Boolean) { 
				json.put(key, prefs.getBoolean(key, false));
		    }
		} catch (JSONException e) {
			
		}    	
	}
    
    // One try covers the whole battery block, so a failure here keeps the keys already added,
    // skips the rest, and appPrefs is still assigned.
    try {
    	json.put("* level", BatteryDataFF.level);
        json.put("* scale", BatteryDataFF.scale);
        json.put("* temp", BatteryDataFF.temp);
        json.put("* volt", BatteryDataFF.volt);
        json.put("* batteryStatus", BatteryDataFF.batteryStatus);
        json.put("* lastFullLevelTime", BatteryDataFF.lastFullLevelTime);
    
    	BatteryDataFF batteryData = BatteryDataFF.getInstance(context);
    	String[] allSettings = batteryData.getAllSettings();
    	for (String string : allSettings) {
    		// Each entry is split at commas: the first part becomes the key and the second the
    		// value, and anything after a second comma is dropped. For example, "x,5" gives "> x":
    		// "5".
    		String[] split = string.split(",");
    		json.put("> " + split[0], split[1]);
		}
    	
    	allSettings = BatteryDataFF.getInstance(context).getReadingsForDebug();
    	for (String string : allSettings) {
    		String[] split = string.split(",");
    		json.put("+ " + split[0], split[1]);
		}
    	
    	
	} catch (JSONException e) {
		
	}
    
    
    // This is kept as text, so toString embeds it as an escaped string value, not as a nested
    // object.
    appPrefs = json.toString();
}

@Override
public String toString() {
	JSONObject json = new JSONObject();
	try {
		// org.json removes the key when the value is null, so a null build or telephony field is
		// omitted from the output rather than written as null.
		json.put("board", board);
        json.put("brand", brand);
        json.put("device", device);
        json.put("display", display);
        json.put("fingerprint", fingerprint);
        json.put("host", host);
        json.put("id", id);
        json.put("model", model);
        json.put("product", product);
        json.put("tags", tags);
        json.put("time", time);
        json.put("type", type);
        json.put("user", user);
        json.put("version", version);
        json.put("appPrefs", appPrefs);
        json.put("uniqueId", uniqueId);
        json.put("network", network);
        json.put("appPrefs", appPrefs);
	} catch (JSONException e) {
		
	}
        
    
    
    // Because the exception is swallowed, the result holds whatever keys were added before any
    // failure.
    return json.toString();
}
}
