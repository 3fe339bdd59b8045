/*
 * Tests the battery profiles screen. Adding is gated on PRO and refuses an empty name. Editing
 * changes the profile and stores it in profiles.txt. Deleting refuses the last profile and the
 * active one, and asks for confirmation otherwise. Activating a profile makes it current and sends
 * RESET_READINGS. setUp clears static state, sets a scale of 100 and builds the screen. data is
 * the same store the screen uses, so the tests can seed it and check it directly.
 */
package com.belvotor.batteryleft.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvotor.batteryleft.BatteryBroadcastReceiver;
import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.TestSupport;
import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.BatteryProfile;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BatteriesActivityTest {

	private BatteriesActivity screen;
	private BatteryDataFF data;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		BatteryDataFF.scale = 100;
		screen = Robolectric.buildActivity(BatteriesActivity.class).setup().get();
		data = BatteryDataFF.getInstance(screen);
	}

	/**
	 * idle runs anything the click posted before the newest dialog is taken.
	 */
	private AlertDialog click(int button) {
		screen.findViewById(button).performClick();
		TestSupport.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The button is pressed, then idle lets its handler and any dialog it opens run.
		TestSupport.idle();
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * The profile is written straight into the store and the screen is built again, so the new
	 * activity loads both profiles.
	 */
	private void addSecondProfile() {
		BatteryProfile spare = new BatteryProfile();
		spare.id = 2;
		spare.name = "Spare";
		data.addProfile(spare);
		screen = Robolectric.buildActivity(BatteriesActivity.class).setup().get();
	}

	@Test
	public void addWithoutProOffersTheInstall() {
		AlertDialog dialog = click(R.id.btn_add_profile);
		assertTrue(message(dialog).contains("only supported in the PRO version"));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// Without PRO, the positive button opens the market page of the PRO package, and no
		// profile is added.
		assertEquals("market://details?id=com.belvotor.batteryleftpro",
				shadowOf(screen).getNextStartedActivity().getDataString());
		assertEquals(1, data.getProfiles().size());
	}

	@Test
	public void proAddAddsAProfileAndRefusesAnEmptyName() {
		TestSupport.makePro();
		AlertDialog dialog = click(R.id.btn_add_profile);
		List<EditText> fields = TestSupport.findAll(shadowOf(dialog).getView(), EditText.class);
		fields.get(0).setText("Spare");
		fields.get(1).setText("2000");
		// The second field takes the mAh and only accepts numbers.
		assertEquals(InputType.TYPE_CLASS_NUMBER, fields.get(1).getInputType());
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals(2, data.getProfiles().size());
		BatteryProfile added = data.getProfiles().get(1);
		assertEquals("Spare", added.name);
		assertEquals(2000, added.mAh);
		// The new profile gets id 2, after the default profile, and the spinner lists both.
		assertEquals(2, added.id);
		assertEquals(2, ((Spinner) screen.findViewById(R.id.batteriesList)).getCount());

		dialog = click(R.id.btn_add_profile);
		// Pressing OK with the fields left empty shows the name error and adds nothing.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Please enter a name for this new battery profile.", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(2, data.getProfiles().size());
	}

	@Test
	public void editChangesTheProfileAndPersistsIt() throws Exception {
		AlertDialog dialog = click(R.id.btn_edit_profile);
		List<EditText> fields = TestSupport.findAll(shadowOf(dialog).getView(), EditText.class);
		fields.get(0).setText("Main");
		fields.get(1).setText("1500");
		assertEquals(InputType.TYPE_CLASS_NUMBER, fields.get(1).getInputType());
		// Clearing every checkbox turns both calibrating and stopWhenAccurate off in the stored
		// profile.
		for (CheckBox box : TestSupport.findAll(shadowOf(dialog).getView(), CheckBox.class)) box.setChecked(false);
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		// profiles.txt holds one JSON line per profile, so one profile gives one line, which is
		// parsed back to check the stored values.
		List<String> lines = Files.readAllLines(new File(screen.getFilesDir(), "profiles.txt").toPath());
		assertEquals(1, lines.size());
		BatteryProfile stored = new BatteryProfile();
		stored.populateFromJson(lines.get(0));
		assertEquals("Main", stored.name);
		assertEquals(1500, stored.mAh);
		assertFalse(stored.calibrating);
		assertFalse(stored.stopWhenAccurate);
		assertEquals("1500mAh", ((TextView) screen.findViewById(R.id.bact_mah)).getText().toString());
	}

	@Test
	public void deleteRefusesTheLastAndTheActiveAndRemovesAnotherAfterOk() {
		// The neutral button is delete. With a single profile it is refused.
		press(click(R.id.btn_edit_profile), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("at least one battery profile"));

		addSecondProfile();
		// Once a second profile exists, the selected one is still the active one, so deleting it
		// is refused.
		press(click(R.id.btn_edit_profile), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("can not delete the active profile"));

		((Spinner) screen.findViewById(R.id.batteriesList)).setSelection(1);
		press(click(R.id.btn_edit_profile), AlertDialog.BUTTON_NEUTRAL);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(confirm).contains("Are you sure"));
		assertEquals(2, data.getProfiles().size());
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, data.getProfiles().size());
		assertEquals("Default battery", data.getProfiles().get(0).name);
	}

	@Test
	public void activateMakesTheSelectedProfileCurrent() {
		addSecondProfile();
		((Spinner) screen.findViewById(R.id.batteriesList)).setSelection(1);
		// idle lets the spinner's selection handler refresh the detail fields.
		TestSupport.idle();
		assertEquals("No", ((TextView) screen.findViewById(R.id.bact_active)).getText().toString());

		screen.findViewById(R.id.btn_activate_profile).performClick();
		TestSupport.idle();

		assertEquals(2, data.getCurrentBatteryId());
		assertEquals("Yes", ((TextView) screen.findViewById(R.id.bact_active)).getText().toString());
		assertFalse(screen.findViewById(R.id.btn_activate_profile).isEnabled());
		// Activating a profile disables its own button and sends RESET_READINGS as the first
		// broadcast.
		assertEquals(BatteryBroadcastReceiver.RESET_READINGS,
				shadowOf(screen.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
