/*
 * Stand-in for the Vdopia SDK entry point (com.vdopia.client.android): holds the one listener its
 * banners and in-app ads report to, and hands out in-app ads.
 */
package com.vdopia.client.android;

import android.app.Activity;
import android.content.Context;

public class VDO {

	static volatile AdEventListener listener;

	public static void initialize(String key, Context context) {
	}

	public static void setListener(AdEventListener adEventListener) {
		listener = adEventListener;
	}

	public static VDOAdObject requestInApp(Activity activity) {
		return new VDOAdObject();
	}

	public interface AdEventListener {

		void playedPreApp(VDOAdObject ad);

		void playedInApp(VDOAdObject ad);

		void noPreApp(VDOAdObject ad);

		void noInApp(VDOAdObject ad);

		void interstitialWillShow(VDOAdObject ad);

		void interstitialDidDismiss(VDOAdObject ad);

		void noBanner(VDOBannerView banner);

		void displayedBanner(VDOBannerView banner);

		void bannerTapStarted(VDOBannerView banner);

		void bannerTapEnded(VDOBannerView banner);
	}
}
