/*
 * Stand-in for the Greystripe SDK's banner (com.greystripe.android.sdk): each refresh is answered
 * on the main looper with a blank placeholder ad (a grey background), as the network would on a
 * fill.
 */
package com.greystripe.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BannerView extends View {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BannerListener> listeners = new CopyOnWriteArrayList<BannerListener>();

	public BannerView(Context context) {
		super(context);
	}

	public void addListener(BannerListener listener) {
		listeners.add(listener);
	}

	/**
	 * May be called from any thread.
	 */
	public void refresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				setBackgroundColor(Color.LTGRAY);
				for (BannerListener listener : listeners) {
					listener.onReceivedAd(BannerView.this);
				}
			}
		});
	}
}
