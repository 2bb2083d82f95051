/*
 * Stand-in for the AdMob SDK's interstitial (com.google.ads): a request is answered on the main
 * looper with a blank placeholder ad; show() presents it.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private final Runnable fill = new Runnable() {
		@Override
		public void run() {
			if (adListener != null) {
				adListener.onReceiveAd(InterstitialAd.this);
			}
		}
	};

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		handler.post(fill);
	}

	public void show() {
		if (adListener != null) {
			adListener.onPresentScreen(this);
		}
	}

	public void stopLoading() {
		handler.removeCallbacks(fill);
	}
}
