/*
 * Checks that AccuracyActivity's texts and chart colours follow the stored readings once its
 * update broadcast arrives, and that destroying the screen unregisters its receiver. NATIVE
 * graphics mode makes drawing produce real pixels, so bitmap colours can be sampled.
 */
package com.belvotor.batteryleft.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

import com.belvotor.batteryleft.TestSupport;
import com.belvotor.batteryleft.app.views.AccuracyPieChartView;
import com.belvotor.batteryleft.data.BatteryDataFF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccuracyActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// A scale of 100 gives the counts of the form x/100 that the texts are checked against.
		BatteryDataFF.scale = 100;
	}

	/**
	 * Collects the text of every TextView in the window, in depth-first order.
	 */
	private List<String> texts(AccuracyActivity accuracy) {
		List<String> texts = new ArrayList<String>();
		for (TextView tv : TestSupport.findAll(accuracy.getWindow().getDecorView(), TextView.class)) {
			texts.add(tv.getText().toString());
		}
		return texts;
	}

	@Test
	public void textsFollowReadingsAndTheUpdateBroadcast() {
		AccuracyActivity accuracy = Robolectric.buildActivity(AccuracyActivity.class).setup().get();
		List<String> texts = texts(accuracy);
		assertEquals(true, texts.contains("Accuracy: Inaccurate (0/100)"));
		assertEquals(true, texts.contains("Calibrating: Yes"));

		BatteryDataFF data = BatteryDataFF.getInstance(accuracy);
		// 80 to 75 covers 5 levels, which the screen shows as "Rough (5/100)".
		data.storeDischargeTime(80, 75, 1500, false);
		data.setIsCalibrating(false);
		// The new data only shows once the broadcast has been delivered by idle.
		accuracy.sendBroadcast(new Intent(AccuracyActivity.UPDATE_ACCURACY_DISPLAY));
		TestSupport.idle();

		texts = texts(accuracy);
		assertEquals(true, texts.contains("Accuracy: Rough (5/100)"));
		assertEquals(true, texts.contains("Calibrating: No"));

		// The bar runs from 100% at the left: level 77 has a reading, level 10 has none.
		AccuracyPieChartView bar = TestSupport.find(accuracy.getWindow().getDecorView(), AccuracyPieChartView.class);
		Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(shot));
		// The bar is split into 100 slots between 10 px margins. Level L sits at slot 100 - L +
		// 0.5, so 77 is at 22.5 and 10 is at 89.5. At a width of 420, a slot is 4 px and level 77
		// is at x = 100.
		float slot = (bar.getWidth() - 20) / 100f;
		// Forcing full alpha compares only the RGB channels, so partial alpha from drawing does
		// not fail the check.
		assertEquals(Color.GREEN, shot.getPixel(10 + Math.round(22.5f * slot), 20) | 0xFF000000);
		assertEquals(Color.RED, shot.getPixel(10 + Math.round(89.5f * slot), 20) | 0xFF000000);
	}

	@Test
	public void closingTheTabReleasesItsReceiver() {
		// The activity is set up and then destroyed at once.
		Robolectric.buildActivity(AccuracyActivity.class).setup().destroy();

		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// None of the receivers still registered may be the screen's update receiver.
			assertFalse(w.getBroadcastReceiver() instanceof AccuracyActivity.AccuracyActivityUpdateReceiver);
		}
	}
}
