/*
 * Stand-in for the Millennial Media SDK's ad view (com.millennialmedia.android): each call for an
 * ad is answered on the main looper with a blank placeholder ad (a grey background), as the
 * network would on a fill.
 */
package com.millennialmedia.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Hashtable;

public class MMAdView extends View {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MMAdListener listener;

	public MMAdView(Activity activity, String apid, String adType, int refreshInterval,
			Hashtable<String, String> metaValues) {
		super(activity);
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public void callForAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				setBackgroundColor(Color.LTGRAY);
				if (listener != null) {
					listener.MMAdReturned(MMAdView.this);
				}
			}
		});
	}

	public interface MMAdListener {

		void MMAdCachingCompleted(MMAdView adView, boolean success);

		void MMAdClickedToNewBrowser(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdReturned(MMAdView adView);
	}
}
