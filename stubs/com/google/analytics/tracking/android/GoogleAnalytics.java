/*
 * Stand-in for the Google Analytics v2 SDK, which no registry serves and whose service no longer
 * takes data. It keeps the calls the app makes and only logs them.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	/**
	 * The context is ignored here. The SDK itself uses it to set up tracking.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
