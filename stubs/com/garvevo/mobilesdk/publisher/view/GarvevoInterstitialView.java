/*
 * Stand-in for the ad SDK's interstitial (com.garvevo.mobilesdk.publisher.view), whose ad serving
 * is not part of this project: an object that keeps the configuration it is given.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;

public class GarvevoInterstitialView {

	private final Context context;
	private GarvevoAdConfiguration adConfiguration;

	public GarvevoInterstitialView(Context context) {
		this.context = context;
	}

	public void setAdConfiguration(GarvevoAdConfiguration adConfiguration) {
		this.adConfiguration = adConfiguration;
	}
}
