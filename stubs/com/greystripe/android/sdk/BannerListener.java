/*
 * Stand-in for the Greystripe SDK's banner listener (com.greystripe.android.sdk).
 */
package com.greystripe.android.sdk;

public interface BannerListener {

	void onReceivedAd(BannerView bannerView);

	void onFailedToReceiveAd(BannerView bannerView);
}
