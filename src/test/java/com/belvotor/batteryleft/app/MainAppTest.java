/*
 * Drives the tabbed main screen under Robolectric and checks what it builds on start: three tabs
 * with their content activities, the started BootUpService, the title and the options menu. Menu
 * items are reached through select, which SendDataTest also calls, so its match on the visible
 * title is shared by both test classes. Each test builds a fresh activity after TestSupport.reset,
 * and the pro test calls makePro before building because the title is checked straight after
 * setup.
 */
package com.belvotor.batteryleft.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.TabHost;

import com.belvotor.batteryleft.BatteryBroadcastReceiver;
import com.belvotor.batteryleft.BootUpService;
import com.belvotor.batteryleft.TestSupport;
import com.belvotor.batteryleft.data.BatteryDataFF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void startShowsThreeTabsAndTheMenu() {
		MainApp app = Robolectric.buildActivity(MainApp.class).setup().get();

		ShadowTabHost tabs = shadowOf(app.getTabHost());
		// Each row is tag, indicator label and the class the tab's content intent names; the tag
		// is what getCurrentTabTag reports, so the first-shown tab is checked by tag.
		String[][] specs = {{"summary", "Summary", SummaryActivity.class.getName()},
				{"accuracy", "Accuracy", AccuracyActivity.class.getName()},
				{"batteries", "Batteries", BatteriesActivity.class.getName()}};
		for (String[] spec : specs) {
			TabHost.TabSpec tab = tabs.getSpecByTag(spec[0]);
			assertEquals(spec[1], shadowOf(tab).getIndicatorLabel());
			assertEquals(spec[2], shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals("summary", app.getTabHost().getCurrentTabTag());
		// Building the main screen also starts BootUpService; getNextStartedService takes the
		// oldest started service, so it must be the first one started.
		assertEquals(BootUpService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("Battery Left", app.getTitle().toString());

		Menu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		// Items are matched by position, so adding or moving a menu item means changing this list.
		String[] items = {"Settings", "Backups", "Recalibrate", "Send data", "Help"};
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], menu.getItem(i).getTitle().toString());
		}
		// Only items that open a screen are listed; Recalibrate and Send data open dialogs
		// instead, and each getNextStartedActivity call consumes one started intent in order.
		String[][] screens = {{"Settings", Preferences.class.getName()},
				{"Backups", BackupActivity.class.getName()}, {"Help", HelpActivity.class.getName()}};
		for (String[] screen : screens) {
			select(app, screen[0]);
			assertEquals(screen[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Chooses the options menu item with this title, as a tap on it does. */
	static void select(MainApp app, String title) {
		// A fresh RoboMenu is filled on every call, so the clicked item belongs to the menu the
		// activity just built; a title that matches nothing clicks nothing and raises no error.
		Menu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) app.onOptionsItemSelected(menu.getItem(i));
		}
	}

	@Test
	public void recalibrateResetsReadingsAndStartsCalibrating() {
		MainApp app = Robolectric.buildActivity(MainApp.class).setup().get();
		BatteryDataFF data = BatteryDataFF.getInstance(app);
		// One stored drop from 80 to 70 and calibration turned off give the recalibration readings
		// to clear and a flag to turn back on.
		data.storeDischargeTime(80, 70, 3000, false);
		data.setIsCalibrating(false);

		select(app, "Recalibrate");
		// The first dialog asks for confirmation; only its positive button clears the readings,
		// and a second dialog titled Recalibration started then becomes the latest.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();

		assertEquals(0, data.getDistinctReadingCount(false, -1));
		assertTrue(data.getIsCalibrating());
		assertEquals("Recalibration started", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		List<String> sent = new ArrayList<String>();
		// Broadcast actions are gathered from the application's shadow, which holds the list of
		// sent broadcasts.
		for (Intent i : shadowOf(app.getApplication()).getBroadcastIntents()) sent.add(i.getAction());
		assertTrue(sent.contains("accuracyUpdateAppDisplay"));
		assertTrue(sent.contains(BatteryBroadcastReceiver.RESET_READINGS));
	}

	@Test
	public void batteriesTabExtraOpensBatteries() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainApp.class)
				.putExtra("gotobatteriestab", true);
		MainApp app = Robolectric.buildActivity(MainApp.class, intent).setup().get();

		assertEquals("batteries", app.getTabHost().getCurrentTabTag());
	}

	@Test
	public void proTitle() {
		TestSupport.makePro();
		MainApp app = Robolectric.buildActivity(MainApp.class).setup().get();

		assertEquals("Battery Left PRO", app.getTitle().toString());
	}
}
