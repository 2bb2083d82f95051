package com.garvevo.mobilesdk.publisher.view.internal;

/**
 * What an ad view tells its container. Some views call it from background threads, so an
 * implementation posts its UI work to the UI thread.
 */
public interface AdViewCallback {

	void adViewDidLoad(AdView adView);

	/**
	 * The view is null when an interstitial fails before it has anything to show.
	 */
	void adViewDidFailLoading(AdView adView, Exception e);

	void adViewDidExpand(AdView adView);

	void adViewDidClose(AdView adView);

	void onInterstitialDismiss(AdView adView);

	/**
	 * Asks the container to hold the view in a layout off screen so it can load before it is
	 * shown.
	 */
	void addViewToDummyLayout(AdView adView);

	void removeViewFromDummyLayout(AdView adView);
}
