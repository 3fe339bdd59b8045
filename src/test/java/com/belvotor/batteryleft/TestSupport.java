/*
 * Holds helpers shared by the tests. reset puts static fields back to known values, writing
 * private fields through reflection. battery builds a fixed battery broadcast, readings trims
 * debug reading lines, idle runs the main looper, find and findAll search view trees, and makePro
 * installs the PRO package. Every setUp calls reset first, and a test that needs a scale sets
 * BatteryDataFF.scale itself afterwards.
 */
package com.belvotor.batteryleft;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.IntermediateReader;
import com.belvotor.batteryleft.data.SettingsData;
import com.belvotor.batteryleft.ui.UiManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Clears the static state that outlives one Robolectric test, and what the tests share. */
public class TestSupport {
	public static void reset() throws Exception {
		// batteryDataInstance is private, so it is reached through reflection and set to null.
		Field instance = BatteryDataFF.class.getDeclaredField("batteryDataInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// These are the same -1, empty and 0 values for every test, so no reading or status
		// carries over from the test before.
		BatteryDataFF.level = -1;
		BatteryDataFF.scale = -1;
		BatteryDataFF.temp = -1;
		BatteryDataFF.volt = -1;
		BatteryDataFF.batteryStatus = "";
		BatteryDataFF.lastFullLevelTime = -1;
		BatteryDataFF.plugged = 0;
		BatteryDataFF.startChargeLevel = -1;
		BatteryDataFF.startChargeTime = -1;
		SettingsData.reset();
		IntermediateReader.isScheduled = false;
		IntermediateReader.pendingIntent = null;
		// UiManager's private static pendingIntent is cleared through reflection in the same way.
		Field alarm = UiManager.class.getDeclaredField("pendingIntent");
		alarm.setAccessible(true);
		alarm.set(null, null);
	}

	/** A battery-changed broadcast as the system sends it, on a scale of 100. */
	public static Intent battery(int level, int status) {
		// Only level and status vary. Voltage is always 3900 mV, temperature is 305 tenths (30.5
		// °C), health is good and the technology is fixed.
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
				.putExtra("status", status).putExtra("voltage", 3900).putExtra("temperature", 305)
				.putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("technology", "Li-ion");
	}

	/** Each reading stored for any battery, as "from-to,seconds". */
	public static List<String> readings(BatteryDataFF data) {
		List<String> found = new ArrayList<String>();
		// Keeps the text after the last ':' of each line. A line with no ':' is kept whole,
		// because lastIndexOf gives -1 and substring then starts at 0.
		for (String r : data.getReadingsForDebug()) found.add(r.substring(r.lastIndexOf(':') + 1));
		return found;
	}

	/** Delivers what is due on the main looper. */
	public static void idle() {
		// This runs every task due on the main looper, so broadcasts and posted work reach their
		// receivers before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the given type in a tree, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		List<T> all = findAll(root, type);
		// Gives null when the tree has no view of that type.
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Walks the tree depth first, root before children. The root itself counts when it matches.
	 */
	public static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Installs the PRO package, as only a test may. */
	public static void makePro() {
		// Only the package name is set, which is enough for a package-manager lookup of the PRO
		// package to find it.
		PackageInfo pro = new PackageInfo();
		pro.packageName = "com.belvotor.batteryleftpro";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pro);
	}
}
