package com.garvevo.mobilesdk.publisher.view;

/**
 * What a banner's owner hears about its ad: loaded, failed, the default ad, suspended, resumed,
 * left for a landing page, handed to a custom mediation, resized.
 */
public interface GarvevoBannerViewCallback {

	void onAdFailure();

	void onAdSuccess();

	void onAdDefault();

	void onAdSuspend();

	void onAdLeave();

	void onAdResume();

	void onCustomMediation();

	void onAdDidResize(BannerResizeProperties props);

	/**
	 * Asked before a resize; the answer says how the banner resizes.
	 */
	BannerResizeBehavior onAdWillResize(BannerResizeProperties props);

	/**
	 * Returning true means the owner opens the landing page itself.
	 */
	boolean shouldInterceptLandingPageOpening(String url,
			OpenLandingPageListener.NonModalLandingPageHandlerCallback callback);
}
