/*
 * One lazily made instance, whose activity hooks do nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves. The app only marks
 * each activity's start and stop; nothing is tracked or sent here.
 */
public class EasyTracker {
	private static EasyTracker instance = null;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
