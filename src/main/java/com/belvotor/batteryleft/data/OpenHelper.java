/*
 * Opens the app's SQLite database. On first use it creates the batteries, readings and settings
 * tables; databases from version 1 or 2 get the missing schema on upgrade. Creation also asks an
 * external log-collecting app for an e-mail report, inserts battery 1, and moves older charge data
 * from shared preferences into readings. Data moves only in onCreate; upgrades change the schema
 * alone.
 */
package com.belvotor.batteryleft.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class OpenHelper extends SQLiteOpenHelper {
    /**
     * Intent action and extras understood by the external log-collecting app; only onCreate uses
     * them.
     */
    public static final String ACTION_SEND_LOG = "com.xtralogic.logcollector.intent.action.SEND_LOG";
    public static final String EXTRA_SEND_INTENT_ACTION = "com.xtralogic.logcollector.intent.extra.SEND_INTENT_ACTION";
    public static final String EXTRA_DATA = "com.xtralogic.logcollector.intent.extra.DATA";
    public static final String EXTRA_ADDITIONAL_INFO = "com.xtralogic.logcollector.intent.extra.ADDITIONAL_INFO";
    public static final String EXTRA_FILTER_SPECS = "com.xtralogic.logcollector.intent.extra.FILTER_SPECS";
    public static final String EXTRA_FORMAT = "com.xtralogic.logcollector.intent.extra.FORMAT";

    public static final String EXTRA_BUFFER = "com.xtralogic.logcollector.intent.extra.BUFFER";

    public static final String LOG_COLLECTOR_PACKAGE_NAME = "com.xtralogic.android.logcollector";

    public static final String EXTRA_SHOW_UI = "com.xtralogic.logcollector.intent.extra.SHOW_UI";

    private static final String DATABASE_NAME = "batteryleft.db";
    /**
     * Raising this number makes onUpgrade run on existing databases, while new installs get the
     * full schema from createTableStructure.
     */
    private static final int DATABASE_VERSION = 3;

    private Context context;

    public OpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("BatteryLeft", "CREATE new DB");

        // Ask the log collector to send a report by e-mail
        Intent i = new Intent(ACTION_SEND_LOG);
        // NEW_TASK lets startActivity run from a context that is not an activity. Without an
        // installed app that handles ACTION_SEND_LOG no report is sent, and the tables are made.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(EXTRA_SEND_INTENT_ACTION, Intent.ACTION_SENDTO);
        i.putExtra(EXTRA_DATA, Uri.parse("mailto:developer@mail.example"));
        i.putExtra(EXTRA_ADDITIONAL_INFO, "Additonal info: <additional info from the device (firmware revision, etc.)>\n");
        i.putExtra(Intent.EXTRA_SUBJECT, "BatteryLeft failure report");
        i.putExtra(EXTRA_FORMAT, "time");
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Log.w("BatteryLeft", "No log collector installed");
        }

        // The tables must exist before any insert, and battery 1 is inserted before the copy
        // because the copied rows refer to that id.
        createTableStructure(db);
        createDefaultValues(db);
        copyChargeReadings(db);
    }

    private void copyChargeReadings(SQLiteDatabase db) {
        SharedPreferences prefs = context.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Transfer current charge data to new storage
        Map<String, ?> map = prefs.getAll();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            if (key.contains("chargeFrom-")) {
                // Keys have the form "chargeFrom-<from>-<to>", so splitting on "-" puts the two
                // levels in elems[1] and elems[2].
                String[] elems = key.split("-");
                int fromLevel = Integer.parseInt(elems[1]);
                int toLevel = Integer.parseInt(elems[2]);

                // Only readings going down in level are copied
                if (fromLevel > toLevel) {
                    // The value is a comma-separated list, with one number of seconds for each
                    // whole drop.
                    String readingsString = prefs.getString(key, "");
                    String[] readings = readingsString.split(",");
                    for (int k = 0; k < readings.length; k++) {
                        try {
                            int reading = Integer.parseInt(readings[k]);

                            // Interpolate reading time across multiple intermediately spaced levels
                            int numReadings = fromLevel - toLevel;
                            for (int i = fromLevel; i > toLevel; i--) {
                                int interPolreading = Math.round(reading / (float) numReadings);
                                db.execSQL("INSERT INTO readings (batteryid, fromlevel, tolevel, seconds) VALUES (" + 1 + ", " + i + "," + (i - 1) + "," + interPolreading + ")");
                            }
                        } catch (Exception ex) {
                            // Fail silently
                        }
                    }
                }

                // Remove the key after parsing
                editor.remove(key);
            }
        }

        // commit writes to storage before returning, so the removed keys are gone before the
        // method ends.
        editor.remove("levels");
        editor.commit();
    }

    private void createDefaultValues(SQLiteDatabase db) {
        // Insert the default "Main battery"
        db.execSQL("INSERT INTO batteries (id, name) VALUES(1, 'Main battery')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("BatteryLeft", "UPGRADE DB");

        // Version 1 lacks the dayofweek column, and every version before 3 lacks the settings
        // table. Upgrading from 1 applies both changes; upgrading from 2 only adds settings.
        if (oldVersion == 1 && newVersion > oldVersion) {
            db.execSQL("ALTER TABLE readings ADD COLUMN dayofweek INTEGER");
        }

        if (oldVersion < 3 && newVersion > oldVersion) {
            db.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY, datakey TEXT, datavalue TEXT)");
        }
    }

    private void createTableStructure(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE batteries (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE readings (id INTEGER PRIMARY KEY, batteryid INTEGER, fromlevel INTEGER, tolevel INTEGER, seconds INTEGER, dayofweek INTEGER)");
        db.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY, datakey TEXT, datavalue TEXT)");
    }
}
