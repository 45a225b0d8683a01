/*
 * Plain stand-in for the analytics library's tracker, written for this project: tracked events
 * are only logged.
 */
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i("GoogleAnalyticsTracker", category + " " + action + " " + label + " " + value);
	}
}
