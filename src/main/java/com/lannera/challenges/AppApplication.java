package com.lannera.challenges;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

/**
 * The application: sets up push notifications and holds the one analytics tracker that the
 * screens report to.
 */
public class AppApplication extends Application {

	/** Placeholder: the real tracking id is not part of the source. */
	private static final String TRACKING_ID = "YOUR_TRACKING_ID";

	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Push notifications (Settings subscribes to the broadcast channel); placeholder keys
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
	}

	public synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
