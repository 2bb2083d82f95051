/*
 * Stand-in for the Google Analytics client (com.google.android.gms.analytics), which is not on
 * Maven Central. Only the members the app calls: one instance per process, handing out trackers
 * that log their hits instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * The configuration resource is not read.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
