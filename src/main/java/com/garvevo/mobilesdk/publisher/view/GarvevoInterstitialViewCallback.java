package com.garvevo.mobilesdk.publisher.view;

/**
 * What an interstitial's owner hears about its ad: loaded, failed, the default ad, dismissed, left
 * for a landing page, handed to a custom mediation.
 */
public interface GarvevoInterstitialViewCallback {

	void onAdLeave();

	void onAdSuccess();

	void onCustomMediation();

	void onAdFailure();

	void onAdDefault();

	void onAdDismiss();

	/**
	 * Returning true means the owner opens the landing page itself.
	 */
	boolean shouldInterceptLandingPageOpening(String url,
			OpenLandingPageListener.NonModalLandingPageHandlerCallback callback);
}
