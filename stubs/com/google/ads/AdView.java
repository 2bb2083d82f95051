/*
 * Stand-in for the AdMob SDK's banner view (com.google.ads): a request is answered on the main
 * looper with a blank placeholder ad (a grey background), as the network would on a fill.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private final Runnable fill = new Runnable() {
		@Override
		public void run() {
			setBackgroundColor(Color.LTGRAY);
			if (adListener != null) {
				adListener.onReceiveAd(AdView.this);
			}
		}
	};

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		handler.post(fill);
	}

	public void stopLoading() {
		handler.removeCallbacks(fill);
	}
}
