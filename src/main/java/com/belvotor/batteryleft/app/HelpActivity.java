/*
 * Shows the help layout and reports the screen's start and stop to the analytics tracker, so that
 * the tracker sees it as visible between onStart and onStop.
 */
package com.belvotor.batteryleft.app;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.belvotor.batteryleft.R;

/**
 * Shows the help text of R.layout.help.
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help);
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
