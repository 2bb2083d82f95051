/*
 * Stand-in for the Vdopia SDK's banner (com.vdopia.client.android): once in a window it shows a
 * blank placeholder ad (a grey background) and tells the VDO listener; a tap starts the ad's tap
 * action, which the stand-in ends at once.
 */
package com.vdopia.client.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class VDOBannerView extends View {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public VDOBannerView(Activity activity, String size, int type) {
		super(activity);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.post(new Runnable() {
			@Override
			public void run() {
				setBackgroundColor(Color.LTGRAY);
				if (VDO.listener != null) {
					VDO.listener.displayedBanner(VDOBannerView.this);
				}
			}
		});
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (VDO.listener != null) {
			VDO.listener.bannerTapStarted(this);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (VDO.listener != null) {
					VDO.listener.bannerTapEnded(VDOBannerView.this);
				}
			}
		});
		return true;
	}
}
