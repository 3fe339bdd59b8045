/*
 * Runs the Send data menu flow against a local publisher.DataServer whose address reaches the app
 * through the batteryleft.publish.url system property, then checks the result dialog and what the
 * server received. sendData confirms the prompt and polls for the dialog whose title starts with
 * Data, giving the background send up to 200 x 50 ms = 10 s. tearDown clears the property and
 * stops the server so no test sees another's endpoint.
 */
package com.belvotor.batteryleft.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.belvotor.batteryleft.TestSupport;
import com.belvotor.batteryleft.data.BatteryDataFF;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import publisher.DataServer;

@RunWith(RobolectricTestRunner.class)
public class SendDataTest {

	/**
	 * Set only by tests that need a listener; tearDown stops it when it is not null.
	 */
	private DataServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		System.clearProperty("batteryleft.publish.url");
		if (server != null) server.stop();
	}

	/** Chooses Send data, answers Yes, and waits for the dialog that tells the result. */
	private AlertDialog sendData() throws Exception {
		MainApp app = Robolectric.buildActivity(MainApp.class).setup().get();
		// widget_pc is given a known value so the posted appPrefs can be checked for it.
		app.getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE).edit().putString("widget_pc", "estimated").commit();
		MainAppTest.select(app, "Send data");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Sleeping lets the send run off the main thread and idle lets its posted result show; the
		// latest dialog is fetched again each pass because the result dialog replaces the earlier
		// one.
		for (int i = 0; i < 200 && !shadowOf(shown).getTitle().toString().startsWith("Data "); i++) {
			Thread.sleep(50);
			TestSupport.idle();
			shown = ShadowAlertDialog.getLatestAlertDialog();
		}
		return shown;
	}

	@Test
	public void sendDataPostsTheRecordAndShowsItsId() throws Exception {
		// The static level is expected in appPrefs under the key * level, beside the stored
		// preferences.
		BatteryDataFF.level = 57;
		// DataServer is given 0 and then asked for its port, so the URL names the port it actually
		// listens on.
		server = new DataServer(0, null);
		System.setProperty("batteryleft.publish.url", "http://127.0.0.1:" + server.port() + "/publish.php");

		AlertDialog result = sendData();

		assertEquals("Data sent", shadowOf(result).getTitle().toString());
		// The first record the server accepts gets id 1, which the dialog asks the user to quote.
		assertTrue(shadowOf(result).getMessage().toString().contains("Please quote id 1"));
		assertEquals(1, server.records().size());
		JSONObject record = new JSONObject(server.records().get(0));
		assertTrue(record.has("board") && record.has("model") && record.has("version"));
		JSONObject appPrefs = new JSONObject(record.getString("appPrefs"));
		assertEquals("estimated", appPrefs.getString("widget_pc"));
		assertEquals(57, appPrefs.getInt("* level"));
	}

	@Test
	public void aResultArrivingAfterTheScreenIsGoneIsDropped() throws Exception {
		server = new DataServer(0, null);
		System.setProperty("batteryleft.publish.url", "http://127.0.0.1:" + server.port() + "/publish.php");
		ActivityController<MainApp> controller = Robolectric.buildActivity(MainApp.class).setup();
		MainAppTest.select(controller.get(), "Send data");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The screen is destroyed before the result arrives; the send still has to reach the
		// server.
		controller.pause().stop().destroy();
		TestSupport.idle();

		// Waits while the main looper has nothing queued, that is until the send thread posts its
		// result, for at most 10 s.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
		TestSupport.idle();

		assertEquals(1, server.records().size());
		// The progress dialog stays the latest one, so no result dialog was shown for the
		// destroyed screen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void sendDataFailsWhenNothingListens() throws Exception {
		int port;
		// Binding port 0 yields a free port, and closing the socket leaves nothing listening
		// there, so the send's connection fails.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("batteryleft.publish.url", "http://127.0.0.1:" + port + "/publish.php");

		assertEquals("Data send failed", shadowOf(sendData()).getTitle().toString());
	}
}
