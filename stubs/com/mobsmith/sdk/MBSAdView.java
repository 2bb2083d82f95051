/*
 * Stand-in for the MobSmith (Rubicon) SDK's ad view (com.mobsmith.sdk): each request is answered
 * on the main looper with a blank placeholder ad (a grey background); a destroyed view takes no
 * more requests and drops a pending one.
 */
package com.mobsmith.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MBSAdView extends View {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MBSAdViewListener listener;
	private boolean destroyed;
	private final Runnable fill = new Runnable() {
		@Override
		public void run() {
			setBackgroundColor(Color.LTGRAY);
			listener.onAdReceived(MBSAdView.this);
		}
	};

	public MBSAdView(Context context, MBSAdViewListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * Returns whether the request was started.
	 */
	public boolean requestMBSAd(MBSAdRequest request) {
		if (destroyed) {
			return false;
		}
		handler.post(fill);
		return true;
	}

	public void mbsAdViewDestroy() {
		destroyed = true;
		handler.removeCallbacks(fill);
	}
}
