/*
 * Shows how fully battery readings cover the discharge range: a chart view with "100%" and "0%"
 * labels at its ends, an accuracy line with a distinct-reading count, a calibrating flag and a
 * help text, all built in code inside a ScrollView. There are two refresh paths. While the
 * activity is resumed, a Handler task redraws only the chart and reposts itself every 300000 ms. A
 * receiver registered in onCreate for UPDATE_ACCURACY_DISPLAY redraws the chart and the texts, and
 * onDestroy unregisters it. onStart and onStop report the activity to EasyTracker.
 */
package com.belvotor.batteryleft.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.belvotor.batteryleft.app.views.AccuracyPieChartView;
import com.belvotor.batteryleft.data.BatteryDataFF;
import com.belvotor.batteryleft.data.SettingsData;
import com.belvotor.batteryleft.ui.widget.WidgetHelpers;

public class AccuracyActivity extends Activity
{
	private AccuracyPieChartView accuracyView;
	private TextView accuracyLevel;
	private TextView isCalibrating;
	
	private Handler handler = new Handler();
	/**
	 * Delay in milliseconds passed to Handler.postDelayed, so the chart is redrawn every five
	 * minutes while the screen is resumed.
	 */
	private int ACTIVITY_UPDATE_DELAY = 300000;
	
	private AccuracyActivityUpdateReceiver updateReceiver;
    /**
     * Intent action this screen listens for; BackupActivity sends it after a restore so the chart
     * and texts show the restored data.
     */
    public static final String UPDATE_ACCURACY_DISPLAY = "accuracyUpdateAppDisplay";
	
    /**
     * Static nested receiver that holds the activity explicitly; as a nested class it may read the
     * activity's private views and call refreshTexts.
     */
    public static class AccuracyActivityUpdateReceiver extends BroadcastReceiver
	{ 
    	private AccuracyActivity _app;
    	
    	public AccuracyActivityUpdateReceiver(AccuracyActivity app)
    	{
    		_app = app;
    	}
    	
		/**
		 * Receivers registered with registerReceiver(receiver, filter) run on the main thread, so
		 * touching views here is allowed; because onCreate also runs there, no broadcast can
		 * arrive before the views exist.
		 */
		public void onReceive(Context context, Intent intent)
        {
			_app.accuracyView.refreshBar();
			
			_app.refreshTexts();
        }
	};
	
	/**
	 * Only the chart is refreshed on the timer; the text lines change only through refreshTexts.
	 */
	private Runnable updateTask = new Runnable()
	{
		public void run() {
			if(accuracyView != null) {
				accuracyView.refreshBar();
			}
			
			// Reposting itself makes the task repeat until onPause removes it.
			handler.postDelayed(this, ACTIVITY_UPDATE_DELAY);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		updateReceiver = new AccuracyActivityUpdateReceiver(this);
		registerReceiver(updateReceiver, new IntentFilter(UPDATE_ACCURACY_DISPLAY));
		
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Accuracy text view 1
		TextView hundredPercent = new TextView(this);
		hundredPercent.setText("100%");
		hundredPercent.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		
		TextView zeroPercent = new TextView(this);
		zeroPercent.setText("0%");
		zeroPercent.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		zeroPercent.setGravity(Gravity.RIGHT);

		LinearLayout scaleTextLayout = new LinearLayout(this);
		scaleTextLayout.setPadding(0, 0, 0, 0);
		scaleTextLayout.setOrientation(LinearLayout.HORIZONTAL);
		scaleTextLayout.addView(hundredPercent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// FILL_PARENT gives "0%" the rest of the row, and its right gravity pushes it to the far
		// edge, opposite "100%".
		scaleTextLayout.addView(zeroPercent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mainLayout.addView(scaleTextLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Accuracy Bar
		accuracyView = new AccuracyPieChartView(this);
		accuracyView.setPadding(10, 0, 10, 0);
		
		// The chart gets a fixed height of 50 pixels and the full width.
		mainLayout.addView(accuracyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50));
		
		// Accuracy text view 2
		accuracyLevel = new TextView(this);
		accuracyLevel.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		accuracyLevel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		accuracyLevel.setPadding(0, 15, 0, 0);
		mainLayout.addView(accuracyLevel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Calibrating text view
		isCalibrating = new TextView(this);
		isCalibrating.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		isCalibrating.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		mainLayout.addView(isCalibrating, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Text View under Accuracy bar
		TextView blurb = new TextView(this);
		blurb.setPadding(0, 15, 0, 0);
		blurb.setText("The bar above shows if Battery Left is missing readings at various points of your battery discharge.  Any RED areas show that readings are yet to be taken.  The white arrow shows the current system battery level.  The more GREEN you see, the more accurate the estimations.");
		mainLayout.addView(blurb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		ScrollView mainScroll = new ScrollView(this);
		mainScroll.addView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Fills the texts once before display; later updates come only from the receiver.
		refreshTexts();
		
		addContentView(mainScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	private void refreshTexts()
	{
		// Get the Battery Data
		BatteryDataFF db = BatteryDataFF.getInstance(this);
		// Builds the "count/scale" suffix, e.g. 12 distinct readings for the current battery with
		// a scale of 20 gives "12/20"; the count honours the day-of-week setting.
		String countDisplay = "" + db.getDistinctReadingCount(SettingsData.getRespectDayOfWeek(this), db.getCurrentBatteryId()) + "/" + BatteryDataFF.scale;
		
		isCalibrating.setText("Calibrating: " + (db.getIsCalibrating() ? "Yes" : "No"));
		
		// Produces e.g. "Accuracy: <value> (12/20)", where the value comes from WidgetHelpers for
		// the current battery id.
		accuracyLevel.setText("Accuracy: " + WidgetHelpers.getTextValue(this, "willnotfindthis", "accuracy", db.getCurrentBatteryId()) + " (" + countDisplay + ")");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Paired with the post in onResume so the timer runs only while the screen is in the
		// foreground.
		handler.removeCallbacks(updateTask);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		handler.post(updateTask);
	}

	@Override
	protected void onDestroy()
	{
		// The receiver is registered in onCreate, so it is released here, not in onPause.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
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
