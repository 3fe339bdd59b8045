package com.belvotor.batteryleft.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.TabHost;

import com.belvotor.batteryleft.BootUpService;
import com.belvotor.batteryleft.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@Test
	public void startShowsThreeTabsAndTheMenu() {
		MainApp app = Robolectric.buildActivity(MainApp.class).setup().get();

		ShadowTabHost tabs = shadowOf(app.getTabHost());
		String[][] specs = {{"summary", "Summary", SummaryActivity.class.getName()},
				{"accuracy", "Accuracy", AccuracyActivity.class.getName()},
				{"batteries", "Batteries", BatteriesActivity.class.getName()}};
		for (String[] spec : specs) {
			TabHost.TabSpec tab = tabs.getSpecByTag(spec[0]);
			assertEquals(spec[1], shadowOf(tab).getIndicatorLabel());
			assertEquals(spec[2], shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals("summary", app.getTabHost().getCurrentTabTag());
		assertEquals(BootUpService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("Battery Left", app.getTitle().toString());

		Menu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		String[] items = {"Settings", "Backups", "Recalibrate", "Send data", "Help"};
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], menu.getItem(i).getTitle().toString());
		}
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
		TestState.makePro();
		MainApp app = Robolectric.buildActivity(MainApp.class).setup().get();

		assertEquals("Battery Left PRO", app.getTitle().toString());
	}
}
