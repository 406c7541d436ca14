/* Stand-in for the Google Analytics v2 tracker: it only logs the screens the app reports. */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendView(String screenName) {
		Log.d("GoogleAnalytics", trackingId + " view " + screenName);
	}
}
