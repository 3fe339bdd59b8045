/*
 * Keeps a battery app's data in memory and in text files: battery profiles, string settings, and
 * readings of the time spent dropping one charge level. Each file is loaded lazily by its check
 * method the first time it is needed. Readings feed per-profile, per-level counts and totals. From
 * these, dischargeTimeToLevel averages a time per level and scales it to an estimate, caching
 * results in dtl until the readings change. Every change is written back at once, and every method
 * synchronizes on the single instance handed out by getInstance; backupFiles and restoreFiles copy
 * the three files to or from another directory.
 */
package com.belvotor.batteryleft.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class BatteryDataFF {

	/**
	 * Limits stored samples per level step: in storeDischargeTime, once the count of matching
	 * readings reaches this number, readings are queued for removal.
	 */
	public static final int MAX_LEVEL_SAMPLES = 5;
	/**
	 * Profile ids index the statistics arrays below, which have MAX_BATTERY_PROFILES + 1 rows. New
	 * ids are numbered from 1, so row 0 is not used by that numbering.
	 */
	public static final int MAX_BATTERY_PROFILES = 10;
	
	/**
	 * Public static battery state shared with the rest of the program. Of these, this class reads
	 * only scale, where -1 makes dischargeTimeToLevel return -1.
	 */
	public static int level = -1;
	public static int scale = -1;
	public static int temp = -1;
	public static int volt = -1;
	public static String batteryStatus = "";
	public static long lastFullLevelTime = -1;
	public static int plugged = 0;
	public static int startChargeLevel = -1;
	public static long startChargeTime = -1;
	
	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static BatteryDataFF batteryDataInstance = null;
	/**
	 * Profile that new readings are stored under and that an id of -1 selects. It is one of the
	 * objects in profiles, so changing it and calling saveProfiles persists the change.
	 */
	private BatteryProfile currentBatteryProfile = null;
	
	/**
	 * These three are null until their check method loads them. appendReadings and restoreFiles
	 * set them back to null to force a reload from file.
	 */
	private Hashtable<String,String> settings = null;
	private List<BatteryReading> readings = null;
	private List<BatteryProfile> profiles = null;
	/**
	 * Cache of dischargeTimeToLevel results by [batteryId][level], where 0 means not yet computed.
	 * It is replaced with a fresh array whenever readings change.
	 */
	private long[][] dtl = new long[MAX_BATTERY_PROFILES + 1][101];
	/**
	 * Lowest toLevel seen per profile id, or 100 when the profile has no readings.
	 */
	private int[] lowestReading = new int[MAX_BATTERY_PROFILES + 1];
	/**
	 * Per profile id and toLevel, the number of readings and the sum of their times. They let
	 * estimates be computed without scanning the readings list.
	 */
	private int[][] readingCounts = new int[MAX_BATTERY_PROFILES + 1][101];
	private int[][] readingTotals = new int[MAX_BATTERY_PROFILES + 1][101];

	private Context context;

	/**
	 * Profiles are loaded before the currentbatteryid setting is read, because that id is matched
	 * against them. If no profile holds the id (default 1), currentBatteryProfile stays null, and
	 * the methods that read it then need it set through setCurrentBatteryProfile.
	 */
	public BatteryDataFF(Context context) {
		this.context = context;
		checkProfiles();
		int profId = getSettingInt("currentbatteryid", 1);
		for (int i = 0; i < lowestReading.length; i++) lowestReading[i] = 100;
		for (BatteryProfile p : profiles) {
			if (p.id == profId) currentBatteryProfile = p;
		}
	}
	
	/**
	 * The checks load any data not yet cached, so each save writes the full set to backupdir
	 * rather than skipping a list that is still null.
	 */
	public synchronized void backupFiles(File backupdir) {
		checkProfiles();
		checkReadings();
		checkSettings();
		saveProfiles(backupdir);
		saveReadings(backupdir);
		saveSettings(backupdir);
	}
	
	public synchronized void restoreFiles(File filesDir) {
		// Clearing the caches makes each check* load from filesDir. The save* calls then write
		// that data to the app's own files directory, and the estimates and the current profile
		// follow the restored data.
		profiles = null;
		settings = null;
		readings = null;
		checkSettings(filesDir);
		checkProfiles(filesDir);
		checkReadings(filesDir);
		saveProfiles();
		saveReadings();
		saveSettings();
		clearDtl();
		// Reselects the current profile from the restored setting. If no restored profile has that
		// id, the previous profile object stays current.
		int profId = getSettingInt("currentbatteryid", 1);
		for (BatteryProfile p : profiles) {
			if (p.id == profId) currentBatteryProfile = p;
		}
	}
	
	private synchronized void checkProfiles() {
		checkProfiles(context.getFilesDir());
	}
	
	private synchronized void checkProfiles(File filesDir) {
		if (profiles == null) {
			profiles = new ArrayList<BatteryProfile>();
			File profilesFile = new File(filesDir, "profiles.txt");
			if (profilesFile.exists()) {
				BufferedReader in = null;
				try {
					in = new BufferedReader(new FileReader(profilesFile));
					String line;
					while ((line = in.readLine()) != null) {
						// readLine never returns a newline, so this tokenizer yields the whole
						// line or, for an empty line, nothing. Blank lines are therefore skipped.
						StringTokenizer stok = new StringTokenizer(line, "\n");
						if (stok.hasMoreTokens()) {
							BatteryProfile prof = new BatteryProfile();
							prof.populateFromJson(stok.nextToken());
							profiles.add(prof);
						}
					}
				} catch (Exception ex) {
					// A read or parse failure ends the loop, and the profiles read so far are
					// kept. If none were read, the default profile below is created.
					Log.e("BatteryLeft", "Failed to read profiles file: " + ex.getMessage() + ":" + ex);
				} finally {
					if (in != null) try { in.close(); } catch (IOException exIgnore) {}
				}
			}
			// With no stored profiles, a default profile with id 1 is built from the older
			// SharedPreferences values, each defaulting to true. It is saved at once so the file
			// exists from then on.
			if (profiles.size() == 0) {
				SharedPreferences prefs = context.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE);
				BatteryProfile prof = new BatteryProfile();
				prof.id = 1;
				prof.name = "Default battery";
				prof.calibrating = prefs.getBoolean("calibrating", true);
				prof.stopWhenAccurate = prefs.getBoolean("stop_calibrating_when_accurate", true);
				profiles.add(prof);
				saveProfiles();
			}
		}
	}

	private synchronized void saveProfiles() {
		saveProfiles(context.getFilesDir());
	}
	
	private synchronized void saveProfiles(File filesDir) {
		if (profiles != null) {
			// The data is written to a temporary file, and that file is renamed over profiles.txt
			// after closing, unless writing it failed.
			File profilesFileTemp = new File(filesDir, "profiles_temp.txt");
			if (profilesFileTemp.exists()) profilesFileTemp.delete();
			BufferedWriter out = null;
			boolean written = false;
			try {
				out = new BufferedWriter(new FileWriter(profilesFileTemp));
				for (BatteryProfile profile : profiles) {
					out.write(profile.toFileString() + "\n");
				}
				out.flush();
				written = true;
			} catch (Exception ex) {
				Log.e("BatteryLeft", "Failed to write profiles file");
			} finally {
				if (out != null) {
					try {
						out.close();
						if (written) profilesFileTemp.renameTo(new File(filesDir, "profiles.txt"));
					} catch (IOException exIgnore) {}
				}
			}
		}
	}
	
	private synchronized void checkSettings() {
		checkSettings(context.getFilesDir());
	}
	
	/**
	 * settings.txt alternates key lines and value lines. A final key with no value line after it
	 * is dropped, and a repeated key keeps its last value.
	 */
	private synchronized void checkSettings(File filesDir) {
		if (settings == null) {
			settings = new Hashtable<String,String>();
			File settingsFile = new File(filesDir, "settings.txt");
			if (settingsFile.exists()) {
				BufferedReader in = null;
				try {
					in = new BufferedReader(new FileReader(settingsFile));
					String key;
					while ((key = in.readLine()) != null) {
						String val = in.readLine();
						if (val != null) settings.put(key, val);
					}
				} catch (Exception ex) {
					Log.e("BatteryLeft", "Failed to read settings file: " + ex.getMessage() + ":" + ex);
				} finally {
					if (in != null) try { in.close(); } catch (IOException exIgnore) {}
				}
			}
		}
	}

	private synchronized void saveSettings() {
		saveSettings(context.getFilesDir());
	}
	
	private synchronized void saveSettings(File filesDir) {
		if (settings != null) {
			// Same temporary-file-then-rename scheme as saveProfiles.
			File settingsFileTemp = new File(filesDir, "settings_temp.txt");
			if (settingsFileTemp.exists()) settingsFileTemp.delete();
			BufferedWriter out = null;
			boolean written = false;
			try {
				out = new BufferedWriter(new FileWriter(settingsFileTemp));
				// Hashtable enumeration order is unspecified, so the key order in the file can
				// change between saves. Loading does not depend on it.
				Enumeration<String> keys = settings.keys();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					String value = settings.get(key);
					out.write(key + "\n" + value + "\n");
				}
				out.flush();
				written = true;
			} catch (Exception ex) {
				Log.e("BatteryLeft", "Failed to write settings file");
			} finally {
				if (out != null) {
					try {
						out.close();
						if (written) settingsFileTemp.renameTo(new File(filesDir, "settings.txt"));
					} catch (IOException exIgnore) {}
				}
			}
		}
	}
	
	private synchronized void checkReadings() {
		checkReadings(context.getFilesDir());
	}
	
	private synchronized void checkReadings(File filesDir) {
		if (readings == null) {
			readings = new ArrayList<BatteryReading>();
			// Start the per-level statistics afresh so a reload does not count readings twice
			readingCounts = new int[MAX_BATTERY_PROFILES + 1][101];
			readingTotals = new int[MAX_BATTERY_PROFILES + 1][101];
			for (int i = 0; i < lowestReading.length; i++) lowestReading[i] = 100;
			File readingsFile = new File(filesDir, "readings.txt");
			if (readingsFile.exists()) {
				BufferedReader in = null;
				try {
					in = new BufferedReader(new FileReader(readingsFile));
					String line;
					while ((line = in.readLine()) != null) {
						StringTokenizer stok = new StringTokenizer(line, "\n");
						if (stok.hasMoreTokens()) {
							BatteryReading reading = new BatteryReading(stok.nextToken());
							readings.add(reading);
							// batteryId and toLevel index the arrays directly. An id above
							// MAX_BATTERY_PROFILES or a level above 100 throws, and the catch
							// below stops the load, keeping only the readings read so far.
							if (reading.toLevel < lowestReading[reading.batteryId]) lowestReading[reading.batteryId] = reading.toLevel;
							readingCounts[reading.batteryId][reading.toLevel]++;
							// Each reading adds its time to the total for its destination level.
							// Dividing by the count later gives that level's mean time.
							readingTotals[reading.batteryId][reading.toLevel] += reading.time;
						}
					}
				} catch (Exception ex) {
					Log.e("BatteryLeft", "Failed to read readings file: " + ex.hashCode());
				} finally {
					if (in != null) try { in.close(); } catch (IOException exIgnore) {}
				}
			}
		}
	}
	
	public synchronized void saveReadings() {
		saveReadings(context.getFilesDir());
	}
	
	public synchronized void saveReadings(File filesDir) {
		if (readings != null) {
			File readingsFileTemp = new File(filesDir, "readings_temp.txt");
			if (readingsFileTemp.exists()) readingsFileTemp.delete();
			BufferedWriter out = null;
			boolean written = false;
			try {
				out = new BufferedWriter(new FileWriter(readingsFileTemp));
				for (BatteryReading reading : readings) {
					out.write(reading.toFileString() + "\n");
				}
				out.flush();
				written = true;
			} catch (Exception ex) {
				Log.e("BatteryLeft", "Failed to write readings file");
			} finally {
				if (out != null) {
					try {
						out.close();
						if (written) readingsFileTemp.renameTo(new File(filesDir, "readings.txt"));
					} catch (IOException exIgnore) {}
				}
			}
		}
	}
	
	/**
	 * Only the Context of the first call is kept, and later calls ignore theirs.
	 */
	public static synchronized BatteryDataFF getInstance(Context context) {
		if (batteryDataInstance == null) batteryDataInstance = new BatteryDataFF(context);
		return batteryDataInstance;
	}

	/*
	 * BatteryProfile
	 * 
	 * Stuff relating to battery profiles.
	 */
	
	public synchronized List<BatteryProfile> getProfiles() {
		// Returns the cached list itself, so callers that change it change what the next
		// saveProfiles writes.
		checkProfiles();
		return profiles;
	}
	
	/**
	 * Each change rewrites the whole settings file.
	 */
	public synchronized void setSetting(String key, String value) {
		checkSettings();
		settings.put(key, value);
		saveSettings();
	}
	
	public synchronized String getSetting(String key, String defaultValue) {
		checkSettings();
		return (settings.containsKey(key) ? settings.get(key) : defaultValue);
	}
	
	public synchronized int getSettingInt(String key, int defaultValue) {
		int ret = defaultValue;
		// An empty stored value counts as absent. A value such as "abc" is logged and the default
		// is returned.
		String val = getSetting(key, "");
		if (!val.equals("")) {
			try {
				ret = Integer.parseInt(val);
			} catch (Exception ex) {
				Log.e("BatteryLeft", "Failed to convert setting value '" + key + "' from '" + val + "' to int");
			}
		}
		return ret;
	}
	
	public synchronized long getSettingLong(String key, long defaultValue) {
		long ret = defaultValue;
		String val = getSetting(key, "");
		if (!val.equals("")) {
			try {
				ret = Long.parseLong(val);
			} catch (Exception ex) {
				Log.e("BatteryLeft", "Failed to convert setting value '" + key + "' from '" + val + "' to long");
			}
		}
		return ret;
	}
	
	/**
	 * Each entry is "key,value" in Hashtable order. A comma inside a key or value is not escaped.
	 */
	public synchronized String[] getAllSettings() {
		checkSettings();
		List<String> ret = new ArrayList<String>();
		Enumeration<String> e = settings.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			String value = settings.get(key);
			ret.add(key + "," + value);
		}
		return ret.toArray(new String[0]);
	}
	
	/**
	 * The file is rewritten only when the key was present.
	 */
	public synchronized void clearSetting(String key) {
		checkSettings();
		if (settings.containsKey(key)) {
			settings.remove(key);
			saveSettings();
		}
	}

	/*
	 * BatteryLog
	 * 
	 * These are the battery readings, records of the time it takes to go from
	 * one level to another.
	 */
	
	public synchronized int getLowestReading() {
		// 100 means the current profile has no readings.
		checkReadings();
		return lowestReading[currentBatteryProfile.id];
	}
	
	/**
	 * Setting readings to null after saving makes the next checkReadings rebuild the list, counts,
	 * totals and lowest levels from the file, including the appended readings.
	 */
	public synchronized void appendReadings(List<BatteryReading> newReadings) {
		checkReadings();
		readings.addAll(newReadings);
		saveReadings();
		// Force the readings to be reloaded and recalculated
		readings = null;
		clearDtl();
	}
	
	/**
	 * Spreads a drop over several levels evenly into one reading per level step. Example: 80 to 77
	 * over 900 gives three readings, 80→79, 79→78 and 78→77, each with time 300. It returns false
	 * without storing anything when the inputs are rejected.
	 */
	public synchronized boolean storeDischargeTime(int fromLevel, int toLevel, long time, boolean respectDayOfWeek) {
		if (time < 1) {
			Log.w("BatteryLeft", "Time between levels is less than 1, ignoring");
			return false;
		}
		if (fromLevel <= toLevel) {
			Log.w("BatteryLeft", "Level change is not negative, ignoring");
			return false;
		}
		int numReadings = fromLevel - toLevel;
		// Rounds to the nearest whole time per level: 1 over three levels gives 0 and is rejected
		// just below, and 1000 over three gives 333.
		int reading = Math.round((float)time / numReadings);
		if (reading < 1) {
			Log.w("BatteryLeft", "Level change is too quick, ignoring");
			return false;
		}
		if (reading > 50000) {
			Log.w("BatteryLeft", "Level change is too large, ignoring");
			return false;
		}
		// The day is stored on every new reading. respectDayOfWeek only decides whether it takes
		// part in matching old samples.
		int day = getDayOfWeek();
		List<BatteryReading> readingsToRemove = new ArrayList<BatteryReading>();
		checkReadings();
		// Loop through our levels, one level at a time
		for (int i = fromLevel; i > toLevel; i--) { 
			// Find the number of matching readings for this level, and any we need to remove due to MAX_LEVEL_SAMPLES
			int count = 0;
			for (BatteryReading existingReading : readings) {
				if (respectDayOfWeek) {
					if (existingReading.matches(i, i - 1, reading, getCurrentBatteryId(), day)) count++;
				} else {
					if (existingReading.matches(i, i - 1, reading, getCurrentBatteryId())) count++;
				}
				if (count >= MAX_LEVEL_SAMPLES) readingsToRemove.add(existingReading);
			}
			BatteryReading batteryReading = new BatteryReading(i, i - 1, reading, getCurrentBatteryId(), day);
			// Inserting at index 0 keeps the list newest first.
			readings.add(0, batteryReading);

			// Counts, totals and the lowest level are kept in step with the list here so they need
			// not be rebuilt from the file.
			readingCounts[batteryReading.batteryId][batteryReading.toLevel]++;
			readingTotals[batteryReading.batteryId][batteryReading.toLevel] += reading;
			if (batteryReading.toLevel < lowestReading[batteryReading.batteryId]) lowestReading[batteryReading.batteryId] = batteryReading.toLevel;
		}
		// Loop readings to remove and kill!
		for (BatteryReading readingToRemove : readingsToRemove) {
			readings.remove(readingToRemove);
			readingCounts[readingToRemove.batteryId][readingToRemove.toLevel]--;
			readingTotals[readingToRemove.batteryId][readingToRemove.toLevel] -= readingToRemove.time;
		}
		saveReadings();
		// Estimates cached from the old readings are discarded.
		clearDtl();
		return true;
	}
	
	/**
	 * Builds the same estimates as dischargeTimeToLevel for every level from 99 down to 0 for the
	 * current profile. It scans the readings list for each level instead of using the count and
	 * total arrays.
	 */
	public synchronized long[] getDischargeSpectrum() {
		checkReadings();
		long[] discharges = new long[100];
		int total = 0;
		int count = 0;
		for (int i = 99; i >= 0; i--) {
			int readingCount = 0;
			int readingTotal = 0;
			for (BatteryReading reading : readings) {
				boolean matches = (reading.batteryId == getCurrentBatteryId() && reading.toLevel == i);
				if (matches) {
					readingCount++;
					readingTotal += reading.time;
				}
			}
			if (readingCount > 0) {
				count++;
				total += Math.round((double)readingTotal / readingCount);
			}
			// As dischargeTimeToLevel(i): the mean of the per-level averages from 99 down to i,
			// times the levels from full down to i. When no level from 99 down to i has
			// readings, this is 0f/0, which is NaN, and Math.round gives 0.
			discharges[i] = Math.round(((float)total / count) * (scale - i));
		}
		return discharges;
	}
	
	/**
	 * Example with scale 100 and level 97: if level 99 averages 300, level 98 averages 320 and
	 * level 97 has no readings, count is 2, the mean is 310, and the result is 310 × 3 = 930.
	 * Level 100 never enters the average, because the loop starts at 99.
	 */
	public synchronized long dischargeTimeToLevel(int level, boolean respectDayOfWeek, int batteryId) {
		long dischargeTime;
		if (scale == -1) {
			dischargeTime = -1;
		} else {
			if (level < 0) level = 0;
			
			// A batteryId of -1 selects the current profile. Ids index arrays of
			// MAX_BATTERY_PROFILES + 1 rows, so 0 to 10 are usable, and level must not exceed 100.
			if (batteryId == -1) batteryId = getCurrentBatteryId();
			// An estimate of 0, meaning no readings, is indistinguishable from an empty slot, so
			// it is recomputed on every call.
			if (dtl[batteryId][level] == 0) {
				checkReadings();
				int total = 0;
				int count = 0;
				for (int i = 99; i >= level; i--) {
					int readingCount = readingCounts[batteryId][i];
					int readingTotal = readingTotals[batteryId][i];
					if (readingCount > 0) {
						count++;
						total += Math.round((double)readingTotal / readingCount);
					}
				}
				dischargeTime = (count > 0 ? Math.round(((float)total / count) * (scale - level)) : 0);
				dtl[batteryId][level] = dischargeTime;
			} else {
				dischargeTime = dtl[batteryId][level];
			}
		}
		return dischargeTime;
	}

	/**
	 * Format is batteryId:day:from-to,time, newest first.
	 */
	public synchronized String[] getReadingsForDebug() {
		checkReadings();
		List<String> ret = new ArrayList<String>();
		for (BatteryReading reading : readings) {
			ret.add("dbChargeFrom-" + reading.batteryId + ":" + reading.day + ":" + reading.fromLevel + "-" + reading.toLevel + "," + reading.time);
		}
		return ret.toArray(new String[0]);
	}
	
	/**
	 * Counts distinct destination levels with at least one reading for the profile, where -1 means
	 * the current one. toLevel must be below 100 to fit the found array.
	 */
	public synchronized int getDistinctReadingCount(boolean respectDayOfWeek, int batteryId) {
		checkReadings();
		int count = 0;
		boolean[] found = new boolean[100];
		for (BatteryReading r : readings) {
			if ((batteryId == -1 && r.batteryId == getCurrentBatteryId()) || r.batteryId == batteryId) {
				if (!found[r.toLevel]) {
					count++;
					found[r.toLevel] = true;
				}
			}
		}
		return count;
	}
	
	/**
	 * Entry i is true when the current profile has any reading ending at level i.
	 */
	public synchronized boolean[] getLoggedReadings(boolean respectDayOfWeek) {
		checkReadings();
		boolean[] found = new boolean[100];
		for (BatteryReading r : readings) {
			if (r.batteryId == getCurrentBatteryId()) {
				if (!found[r.toLevel]) {
					found[r.toLevel] = true;
				}
			}
		}
		return found;
	}
	
	/**
	 * A new array rather than a fill, so every cached estimate reads as not yet computed.
	 */
	private synchronized void clearDtl() {
		dtl = new long[MAX_BATTERY_PROFILES + 1][101];
	}
	
	/**
	 * Calendar numbers days 1 to 7, starting from Sunday.
	 */
	private synchronized int getDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Writes the whole profile list, so changes already made to a profile object held in that list
	 * are persisted.
	 */
	public synchronized void updateProfile(BatteryProfile prof) {
		saveProfiles();
	}

	/**
	 * The caller picks the id, for example from getNextAvailableBatteryProfileId. Nothing here
	 * checks it for duplicates or range.
	 */
	public synchronized void addProfile(BatteryProfile prof) {
		checkProfiles();
		profiles.add(prof);
		saveProfiles();
	}

	public synchronized int getCurrentBatteryId() {
		return currentBatteryProfile.id;
	}
	
	/**
	 * The id is saved as a setting first, so the constructor and restoreFiles select this profile
	 * on the next load.
	 */
	public synchronized void setCurrentBatteryProfile(BatteryProfile prof) {
		setSetting("currentbatteryid", "" + prof.id);
		currentBatteryProfile = prof;
	}
	
	public synchronized boolean getIsCalibrating() {
		return currentBatteryProfile.calibrating;
	}
	
	/**
	 * Changes the shared profile object and then rewrites the whole profile list.
	 */
	public synchronized void setIsCalibrating(boolean value) {
		currentBatteryProfile.calibrating = value;
		saveProfiles();
	}
	
	public synchronized boolean getStopCalibratingWhenAccurate() {
		return currentBatteryProfile.stopWhenAccurate;
	}

	/**
	 * Example: with profiles 1, 2 and 4 the loop rejects 1 and 2, then returns 3.
	 */
	public synchronized int getNextAvailableBatteryProfileId() {
		checkProfiles();
		// The lowest id from 1 that no profile holds: with at most MAX_BATTERY_PROFILES profiles it
		// stays within the rows of the statistics arrays. A deleted profile's readings go with it.
		int next = 1;
		boolean taken = true;
		while (taken) {
			taken = false;
			for (BatteryProfile prof : profiles) {
				if (prof.id == next) taken = true;
			}
			if (taken) next++;
		}
		return next;
	}

	/**
	 * Readings are removed before the profile, and the profile is removed with List.remove, which
	 * takes out the first element equal to prof.
	 */
	public synchronized void deleteProfile(BatteryProfile prof) {
		resetReadings(prof.id);
		checkProfiles();
		profiles.remove(prof);
		saveProfiles();
	}
	
	/**
	 * Keeps only the other profiles' readings, saves them, and resets this id's statistics row and
	 * lowest level. The cache is cleared first so no estimate built from the removed readings
	 * survives.
	 */
	public synchronized void resetReadings(int batteryId) {
		clearDtl();
		checkReadings();
		List<BatteryReading> newReadings = new ArrayList<BatteryReading>();
		for (BatteryReading r : readings) if (r.batteryId != batteryId) newReadings.add(r);
		readings = newReadings;
		saveReadings();
		readingCounts[batteryId] = new int[100];
		readingTotals[batteryId] = new int[100];
		lowestReading[batteryId] = 100;
	}
	
	/**
	 * Resets the readings of the current profile.
	 */
	public synchronized void resetReadings() {
		resetReadings(currentBatteryProfile.id);
	}
}
