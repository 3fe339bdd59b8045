/*
 * Holds one battery profile and converts it to and from a JSON string whose keys match the field
 * names, so output of toFileString can be fed back into populateFromJson.
 */
package com.belvotor.batteryleft.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryProfile {
    public int id;
    public String name;
    public int mAh = -1;
    public boolean calibrating = true;
    public boolean stopWhenAccurate = true;

    public String toFileString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("mAh", mAh);
            json.put("calibrating", calibrating);
            json.put("stopWhenAccurate", stopWhenAccurate);
        } catch (JSONException e) {
            // If this fails, the returned string still holds every key put before the error.
            Log.e("BatteryLeft", "Failed to serialize case: " + e.getMessage());
        }

        return json.toString();
    }

    public void populateFromJson(String jsonInput) {
        try {
            // Keys missing from the input leave fields unchanged, so a fresh object keeps mAh at
            // -1 and both flags true. A parse or type error is logged, and fields already set
            // before it keep their new values.
            JSONObject json = new JSONObject(jsonInput);
            if (json.has("id")) id = json.getInt("id");
            if (json.has("name")) name = json.getString("name");
            if (json.has("mAh")) mAh = json.getInt("mAh");
            if (json.has("calibrating")) calibrating = json.getBoolean("calibrating");
            if (json.has("stopWhenAccurate")) stopWhenAccurate = json.getBoolean("stopWhenAccurate");
        } catch (JSONException e) {
            Log.e("BatteryLeft", "Failed to deserialize case: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        // Returns the name alone, which is null if no name was ever set.
        return name;
    }
}
