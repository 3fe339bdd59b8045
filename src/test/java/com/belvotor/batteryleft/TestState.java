package com.belvotor.batteryleft;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.SettingsData;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Clears the static state that outlives one Robolectric test. */
public class TestState {
	public static void reset() throws Exception {
		Field instance = BatteryDataFF.class.getDeclaredField("batteryDataInstance");
		instance.setAccessible(true);
		instance.set(null, null);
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
	}

	/** Installs the PRO package, as only a test may. */
	public static void makePro() {
		PackageInfo pro = new PackageInfo();
		pro.packageName = "com.belvotor.batteryleftpro";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pro);
	}
}
