/*
 * Covers the simpler screens. Help shows its text. The debug screen lists every stored preference
 * as key:value, whatever its type. CalibrationGraph draws its curve into a 200 px wide bitmap in
 * the Graph view. NATIVE graphics mode gives real pixels to sample.
 */
package com.belvotor.batteryleft.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.TestSupport;
import com.belvotor.batteryleft.data.BatteryDataFF;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void helpShowsItsText() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The search starts at the content view, so the first TextView belongs to the help layout
		// and not to the window decor.
		TextView text = TestSupport.find(help.getWindow().getDecorView().findViewById(android.R.id.content), TextView.class);
		assertTrue(text.getText().toString().startsWith("Battery Left learns how fast your battery drains"));
	}

	@Test
	public void debugInfoListsEveryPreference() {
		RuntimeEnvironment.getApplication().getSharedPreferences("BatteryLeftPrefs", Context.MODE_PRIVATE).edit()
				.putString("widget_pc", "estimated").putInt("med_level", 40).putBoolean("show_notifications", false)
				.putLong("stamp", 12L).putFloat("ratio", 0.5f).commit();
		DebugInfoActivity debug = Robolectric.buildActivity(DebugInfoActivity.class).setup().get();
		TextView text = TestSupport.find(debug.getWindow().getDecorView().findViewById(android.R.id.content), TextView.class);

		// The lines are compared as sets, so their order does not matter, only that each key:value
		// appears.
		assertEquals(new HashSet<String>(Arrays.asList("widget_pc:estimated", "med_level:40",
				"show_notifications:false", "stamp:12", "ratio:0.5")),
				new HashSet<String>(Arrays.asList(text.getText().toString().split("\n"))));
	}

	@Test
	public void calibrationGraphDrawsIntoGraph() {
		BatteryDataFF.scale = 100;
		// One reading from 100 to 0 over 30000 s spans the whole range, which makes the curve a
		// straight line.
		BatteryDataFF.getInstance(RuntimeEnvironment.getApplication()).storeDischargeTime(100, 0, 30000, false);
		CalibrationGraph graph = Robolectric.buildActivity(CalibrationGraph.class).setup().get();

		Bitmap drawn = ((BitmapDrawable) ((ImageView) graph.findViewById(R.id.Graph)).getDrawable()).getBitmap();
		assertEquals(200, drawn.getWidth());
		// Level 50 took half the full life, so the line passes the middle of the graph.
		boolean middle = false;
		// Any pixel with alpha above 0 in a 7 px window around x = 100 on row 98 counts, which
		// allows for line width and rounding.
		for (int x = 96; x <= 102; x++) middle |= Color.alpha(drawn.getPixel(x, 98)) > 0;
		assertTrue(middle);
	}
}
