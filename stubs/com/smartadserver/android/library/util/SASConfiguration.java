/*
 * Stand-in for the com.smartadserver ad SDK's configuration, an ad
 * service that is not rebuilt. Only the members the app calls: it keeps the site id and server
 * address it is given.
 */
package com.smartadserver.android.library.util;

import android.content.Context;

public class SASConfiguration {

	private static SASConfiguration sharedInstance;

	private Context context;
	private int siteId;
	private String baseUrl;

	private SASConfiguration() {
	}

	public static synchronized SASConfiguration getSharedInstance() {
		if (sharedInstance == null)
			sharedInstance = new SASConfiguration();
		return sharedInstance;
	}

	public void configure(Context context, int siteId, String baseUrl) {
		this.context = context.getApplicationContext();
		this.siteId = siteId;
		this.baseUrl = baseUrl;
	}
}
