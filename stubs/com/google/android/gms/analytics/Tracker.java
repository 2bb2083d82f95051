/*
 * Stand-in for the Google Analytics tracker (com.google.android.gms.analytics). Only the members
 * the app calls: each hit gets the current screen name and is written to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(hit);
		if (screenName != null)
			sent.put("screenName", screenName);
		Log.i("Tracker", "hit " + sent);
	}
}
