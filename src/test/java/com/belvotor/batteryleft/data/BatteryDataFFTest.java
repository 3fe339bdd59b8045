/*
 * Exercises BatteryDataFF's reading store: how a drop is split per level and which drops are
 * refused, the cap on samples, per-level averaging for the time to a level, battery profiles, and
 * reloading from storage. setUp fixes scale at 100 so levels read as percents, and
 * TestSupport.readings lists the stored readings as from-to,seconds strings.
 */
package com.belvotor.batteryleft.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvotor.batteryleft.TestSupport;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryDataFFTest {

	private BatteryDataFF data;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		BatteryDataFF.scale = 100;
		data = BatteryDataFF.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void storeSplitsADropEvenlyAcrossItsLevels() {
		// A drop of 3 levels in 900 s becomes three one-level readings of 300 s each.
		assertTrue(data.storeDischargeTime(80, 77, 900, false));
		// 1000 s over 3 levels is stored as 333 s for each level.
		assertTrue(data.storeDischargeTime(50, 47, 1000, false));

		List<String> stored = TestSupport.readings(data);
		assertEquals(6, stored.size());
		for (String r : new String[]{"80-79,300", "79-78,300", "78-77,300", "50-49,333", "49-48,333", "48-47,333"}) {
			assertTrue(r, stored.contains(r));
		}
	}

	@Test
	public void storeRejectsEmptyRisingTooQuickAndTooSlowChanges() {
		// Refused: zero seconds, no change, a rise, 10 levels in 4 s, and 50001 s for one level;
		// none of them stores anything.
		assertFalse(data.storeDischargeTime(80, 79, 0, false));
		assertFalse(data.storeDischargeTime(80, 80, 300, false));
		assertFalse(data.storeDischargeTime(79, 80, 300, false));
		assertFalse(data.storeDischargeTime(80, 70, 4, false));
		assertFalse(data.storeDischargeTime(80, 79, 50001, false));
		assertEquals(0, TestSupport.readings(data).size());

		// Both bounds are inclusive: 50000 s for one level and 10 levels in 5 s are accepted.
		assertTrue(data.storeDischargeTime(80, 79, 50000, false));
		assertTrue(data.storeDischargeTime(80, 70, 5, false));
	}

	@Test
	public void storeKeepsAtMostMaxLevelSamples() {
		// The same reading is offered two more times than the cap, and the count stays at the cap.
		for (int i = 0; i < BatteryDataFF.MAX_LEVEL_SAMPLES + 2; i++) data.storeDischargeTime(80, 79, 300, false);

		assertEquals(BatteryDataFF.MAX_LEVEL_SAMPLES, TestSupport.readings(data).size());
	}

	@Test
	public void dischargeTimeToLevelAveragesEachLevelAndFollowsNewReadings() {
		// 100 down to 50 in 15000 s is 300 s a level.
		data.storeDischargeTime(100, 50, 15000, false);
		assertEquals(15000, data.dischargeTimeToLevel(50, false, -1));
		// Levels below 50 have no readings, yet the time to 0 is 30000 s, so levels without
		// readings are expected to count at the known 300 s.
		assertEquals(30000, data.dischargeTimeToLevel(0, false, -1));
		// The last argument picks a battery id; id 2 holds no readings and gives 0, while -1 gives
		// the times above.
		assertEquals(0, data.dischargeTimeToLevel(0, false, 2));

		// Level 59 now averages 600 s: (49 * 300 + 600) / 50 = 306 s a level
		data.storeDischargeTime(60, 59, 900, false);
		assertEquals(306 * 50, data.dischargeTimeToLevel(50, false, -1));

		BatteryDataFF.scale = -1;
		// A scale of -1 makes the result -1 rather than a time.
		assertEquals(-1, data.dischargeTimeToLevel(50, false, -1));
	}

	@Test
	public void dischargeSpectrumMatchesDischargeTimeToLevel() {
		data.storeDischargeTime(100, 0, 30000, false);
		long[] spectrum = data.getDischargeSpectrum();
		for (int i = 0; i < 100; i++) {
			// Entry i is the time from 100 down to level i, 300 x (100 - i), and must equal
			// dischargeTimeToLevel(i).
			assertEquals(300 * (100 - i), spectrum[i]);
			assertEquals(data.dischargeTimeToLevel(i, false, -1), spectrum[i]);
		}
	}

	@Test
	public void tenProfilesKeepTheirReadingsAndAFreedIdIsReused() {
		BatteryProfile prof = null;
		// Ids from 2 up to MAX_BATTERY_PROFILES are handed out in turn after the first profile, so
		// the last one is 10.
		for (int i = 2; i <= BatteryDataFF.MAX_BATTERY_PROFILES; i++) {
			prof = new BatteryProfile();
			prof.id = data.getNextAvailableBatteryProfileId();
			data.addProfile(prof);
		}
		assertEquals(10, prof.id);
		data.setCurrentBatteryProfile(prof);
		assertTrue(data.storeDischargeTime(80, 79, 300, false));
		// A single 300 s reading on profile 10 is spread over all 100 levels: 30000 s.
		assertEquals(30000, data.dischargeTimeToLevel(0, false, 10));

		// Index 4 holds id 5, since the list starts at id 1; deleting it makes 5 the next id
		// handed out.
		data.deleteProfile(data.getProfiles().get(4));
		assertEquals(5, data.getNextAvailableBatteryProfileId());
	}

	@Test
	public void profilesReadingsAndSettingsSurviveAReload() throws Exception {
		BatteryProfile spare = new BatteryProfile();
		spare.id = data.getNextAvailableBatteryProfileId();
		// The name holds a comma and quotes so the reload checks that the file format keeps them.
		spare.name = "Spare, \"old\"";
		spare.mAh = 1800;
		spare.calibrating = false;
		data.addProfile(spare);
		data.setCurrentBatteryProfile(spare);
		data.storeDischargeTime(80, 78, 600, false);
		data.setSetting("highmv", "4150");

		// reset is called again so that getInstance builds its instance from what was written
		// rather than returning the one in memory.
		TestSupport.reset();
		BatteryDataFF reloaded = BatteryDataFF.getInstance(RuntimeEnvironment.getApplication());

		assertEquals(2, reloaded.getCurrentBatteryId());
		BatteryProfile back = reloaded.getProfiles().get(1);
		// The profile's file string must match field for field, and the current id, calibrating
		// flag, readings and settings must all come back too.
		assertEquals(spare.toFileString(), back.toFileString());
		assertEquals("Spare, \"old\"", back.name);
		assertFalse(reloaded.getIsCalibrating());
		assertArrayEquals(data.getReadingsForDebug(), reloaded.getReadingsForDebug());
		assertEquals(4150, reloaded.getSettingInt("highmv", -1));

		// A line of five comma-separated numbers round-trips through the parsing constructor and
		// toFileString unchanged.
		BatteryReading line = new BatteryReading("80,79,300,2,4");
		assertEquals("80,79,300,2,4", line.toFileString());
		assertTrue(line.matches(80, 79, 300, 2, 4));
	}
}
