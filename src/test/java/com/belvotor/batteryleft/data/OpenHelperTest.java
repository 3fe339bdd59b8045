/*
 * Covers OpenHelper's database life: moving old chargeFrom readings out of shared preferences,
 * creating the database when no activity resolves, and upgrading a version 1 schema to version 3.
 * Each test opens the helper on the application context after TestSupport.reset.
 */
package com.belvotor.batteryleft.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvotor.batteryleft.BootUpService;
import com.belvotor.batteryleft.TestSupport;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenHelperTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void oldReadingsAreImportedOnTheServicesFirstStart() {
		SharedPreferences prefs = app.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE);
		// The old keys name a from and to level and the values list seconds per drop: 80 to 78 in
		// 600 s and in 400 s; 50 to 60 is a rise.
		prefs.edit().putString("chargeFrom-80-78", "600,400").putString("chargeFrom-50-60", "900").commit();
		// Opening the database takes the keys out of preferences; the readings show up in
		// BatteryDataFF only after BootUpService starts.
		new OpenHelper(app).getWritableDatabase().close();
		assertFalse(prefs.contains("chargeFrom-80-78"));
		assertFalse(prefs.contains("chargeFrom-50-60"));

		Robolectric.buildService(BootUpService.class).create().startCommand(0, 1);

		// Each two-level drop is split in halves, 300 and 300 then 200 and 200, the rise from 50
		// to 60 is not imported, and afterwards the database file no longer exists.
		assertEquals(Arrays.asList("80-79,300", "79-78,300", "80-79,200", "79-78,200"),
				TestSupport.readings(BatteryDataFF.getInstance(app)));
		assertFalse(app.getDatabasePath("batteryleft.db").exists());
	}

	@Test
	public void theDatabaseIsMadeWithoutALogCollector() {
		// With this on, any activity start that nothing resolves fails, so creating the database
		// must not depend on one.
		shadowOf(app).checkActivities(true);

		SQLiteDatabase db = new OpenHelper(app).getWritableDatabase();

		Cursor c = db.rawQuery("SELECT name FROM batteries", null);
		// The new batteries table already holds at least one row.
		assertTrue(c.moveToFirst());
		c.close();
		db.close();
	}

	@Test
	public void aVersionOneDatabaseIsUpgraded() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("batteryleft.db"), null);
		// The version 1 readings table has no dayofweek column and there is no settings table.
		old.execSQL("CREATE TABLE readings (id INTEGER PRIMARY KEY, batteryid INTEGER, fromlevel INTEGER, tolevel INTEGER, seconds INTEGER)");
		old.setVersion(1);
		old.close();

		SQLiteDatabase db = new OpenHelper(app).getWritableDatabase();
		// The query fails if the upgrade did not add dayofweek.
		Cursor c = db.rawQuery("SELECT dayofweek FROM readings", null);
		c.close();
		c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"settings"});
		assertTrue(c.moveToFirst());
		c.close();
		assertEquals(3, db.getVersion());
		db.close();
	}
}
