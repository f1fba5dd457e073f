package com.lannera.challenges;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one analytics tracker that the screens report to.
 */
public class AppApplication extends Application {

	/** Placeholder: the real tracking id is not part of the source. */
	private static final String TRACKING_ID = "YOUR_TRACKING_ID";

	private Tracker mTracker;

	public synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
