/*
 * Draws the discharge spectrum from BatteryDataFF as a white line graph on a 200 by 200 bitmap
 * shown in the layout's image view. The first 100 entries are read, so the array must hold at
 * least that many.
 */
package com.belvotor.batteryleft.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.belvotor.batteryleft.R;
import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.util.Interpolator;

public class CalibrationGraph extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BatteryDataFF data = BatteryDataFF.getInstance(this);
		long[] readings = data.getDischargeSpectrum();

		// Largest of the 100 readings, used as the top of the x source range so that each reading
		// is placed against it on 0..199.
		long highest = 0;
		for(int a = 99; a >= 0; a--)
		{			
			if(readings[a] > highest) {
				highest = readings[a];
			}
		}
		
		this.setContentView(R.layout.calibrationgraph);
		ImageView img = (ImageView)findViewById(R.id.Graph);
		
		int width = 200;
		int height = 200;
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);
		
		float lastx = -1;
		float lasty = -1;
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		for(int a = 99; a >= 0; a--)
		{						
			float x = Interpolator.interpolate(0, highest, readings[a], 0, 199);
			// Reversing the index puts entry 99 at y 0, the top, and entry 0 at y 199, the bottom.
			float y = Interpolator.interpolate(0, 99, 99 - a, 0, 199);

			// The -1 marks mean there is no previous point yet, so the first pass only records a
			// point; 100 points give 99 segments.
			if(lastx != -1 && lasty != -1) {
				canvas.drawLine(lastx, lasty, x, y, p);
			}
			lastx = x;
			lasty = y;
		}
		
		img.setImageBitmap(bmp);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}	
}
