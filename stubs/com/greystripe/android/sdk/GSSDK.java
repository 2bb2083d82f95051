/*
 * Stand-in for the Greystripe SDK entry point (com.greystripe.android.sdk): initializing it
 * fetches one blank placeholder interstitial, ready once the main looper has run; displayAd uses
 * it up.
 */
package com.greystripe.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GSSDK {

	private static GSSDK sharedInstance;

	private volatile boolean adReady;

	public static GSSDK initialize(Context context, String applicationId) {
		final GSSDK sdk = new GSSDK();
		sharedInstance = sdk;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdk.adReady = true;
			}
		});
		return sdk;
	}

	public static GSSDK getSharedInstance() {
		return sharedInstance;
	}

	public boolean isAdReady() {
		return adReady;
	}

	public void displayAd(Context context) {
		adReady = false;
	}
}
