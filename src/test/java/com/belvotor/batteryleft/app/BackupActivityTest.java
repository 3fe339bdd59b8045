/*
 * Exercises BackupActivity: without PRO, backup only offers the install and writes nothing. A
 * stray file in the backups folder is not listed. With PRO, a backup writes a timestamped folder
 * of three files, and restoring it puts the readings, the settings and calibration back.
 */
package com.belvotor.batteryleft.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.TestSupport;
import com.belvotor.batteryleft.data.BatteryDataFF;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void withoutProThereAreNoBackupsAndBackupOffersTheInstall() {
		BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_backups_text).getVisibility());

		screen.findViewById(R.id.backup_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Backup and restore is only supported in the PRO"));
		// list() gives null when the folder does not exist, which shows that nothing was created.
		assertEquals(null, new File(Environment.getExternalStorageDirectory(), "batteryleftbackups").list());
	}

	@Test
	public void aStrayFileInTheBackupsFolderIsNoBackup() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "batteryleftbackups");
		folder.mkdirs();
		// The folder holds a plain file, not a backup set, so it is not listed.
		new File(folder, "notes.txt").createNewFile();

		BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();

		assertEquals(0, screen.getListView().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_backups_text).getVisibility());
	}

	@Test
	public void proBackupWritesTheFilesAndRestoreBringsThemBack() throws Exception {
		TestSupport.makePro();
		// The scale is set before readings are stored, as the other tests do.
		BatteryDataFF.scale = 100;
		BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
		BatteryDataFF data = BatteryDataFF.getInstance(screen);
		data.storeDischargeTime(80, 79, 600, false);
		data.setSetting("highmv", "4100");

		screen.findViewById(R.id.backup_button).performClick();
		File[] sets = new File(Environment.getExternalStorageDirectory(), "batteryleftbackups").listFiles();
		assertEquals(1, sets.length);
		// The folder name has the shape of a date and time, digits separated by dashes and an
		// underscore.
		assertTrue(sets[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d"));
		for (String name : new String[]{"profiles.txt", "readings.txt", "settings.txt"}) {
			assertTrue(name, new File(sets[0], name).exists());
		}
		ListView list = screen.getListView();
		assertEquals(1, list.getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.no_backups_text).getVisibility());

		// Readings and setting are changed after the backup, so the restore has something to undo.
		// After resetReadings, readings.txt is empty.
		data.resetReadings();
		data.setSetting("highmv", "3900");
		File readings = new File(screen.getFilesDir(), "readings.txt");
		assertEquals(0, Files.readAllLines(readings.toPath()).size());
		data.setIsCalibrating(false);
		data.storeDischargeTime(50, 49, 1200, false);
		// A per-level time of 1200 gives 120000 here, and the backed-up 600 gives 60000 after the
		// restore.
		assertEquals(120000, data.dischargeTimeToLevel(0, false, -1));

		// Tapping the set opens a confirmation. Its positive button restores, and idle lets any
		// posted work finish.
		shadowOf(list).performItemClick(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();

		// The restored readings.txt matches the backed-up one line for line.
		assertEquals(Files.readAllLines(new File(sets[0], "readings.txt").toPath()), Files.readAllLines(readings.toPath()));
		assertEquals("4100", data.getSetting("highmv", ""));
		assertEquals(1, data.getDistinctReadingCount(false, -1));
		assertEquals(60000, data.dischargeTimeToLevel(0, false, -1));
		// Calibration, turned off before the restore, is on again afterwards.
		assertTrue(data.getIsCalibrating());
	}
}
