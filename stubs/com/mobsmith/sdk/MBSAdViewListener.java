/*
 * Stand-in for the MobSmith (Rubicon) SDK's ad view listener and its events (com.mobsmith.sdk).
 */
package com.mobsmith.sdk;

public interface MBSAdViewListener {

	enum MBSAdViewEvent {
		FULL_SCREEN_AD_DISPLAYED, FULL_SCREEN_AD_DISMISSED
	}

	void onAdStateChangeEvent(MBSAdView adView, MBSAdViewEvent event);

	void onAdRequested(MBSAdView adView, String adRequestUrl, boolean adRequested);

	void onAdReceived(MBSAdView adView);

	void onAdFailed(MBSAdView adView);
}
