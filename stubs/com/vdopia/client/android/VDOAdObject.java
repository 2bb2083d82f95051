/*
 * Stand-in for a Vdopia in-app ad (com.vdopia.client.android): loading it shows a blank
 * placeholder ad on the main looper, told to the VDO listener, until it is closed.
 */
package com.vdopia.client.android;

import android.os.Handler;
import android.os.Looper;

public class VDOAdObject {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean playing;
	private final Runnable show = new Runnable() {
		@Override
		public void run() {
			playing = true;
			if (VDO.listener != null) {
				VDO.listener.interstitialWillShow(VDOAdObject.this);
			}
		}
	};

	VDOAdObject() {
	}

	/**
	 * The stand-in has its ad at once, so the reference and the wait in seconds are not used.
	 */
	public void loadAndDisplayAd(Object reference, double seconds) {
		handler.post(show);
	}

	public void closeCurrentAd() {
		handler.removeCallbacks(show);
		playing = false;
	}

	public boolean isAdPlaying() {
		return playing;
	}
}
