/*
 * Stand-in for the com.smartadserver ad SDK's banner view, an ad
 * service that is not rebuilt. Only the members the app calls. loadAd() always "fills" with a
 * blank placeholder filling the view, then calls onBannerAdLoaded on the main thread.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBannerView extends FrameLayout {

	public interface BannerListener {
		void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement);

		void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e);

		void onBannerAdClicked(SASBannerView bannerView);

		void onBannerAdExpanded(SASBannerView bannerView);

		void onBannerAdCollapsed(SASBannerView bannerView);

		void onBannerAdResized(SASBannerView bannerView);

		void onBannerAdClosed(SASBannerView bannerView);

		void onBannerAdVideoEvent(SASBannerView bannerView, int event);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BannerListener listener;

	public SASBannerView(Context context) {
		super(context);
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	public void loadAd(SASAdPlacement placement) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				removeAllViews();
				View placeholder = new View(getContext());
				placeholder.setBackgroundColor(Color.LTGRAY);
				placeholder.setContentDescription("banner ad");
				addView(placeholder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				if (listener != null)
					listener.onBannerAdLoaded(SASBannerView.this, new SASAdElement());
			}
		});
	}

	/**
	 * Runs the task now on the main thread, else posts it there.
	 */
	public void executeOnUIThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper())
			task.run();
		else
			handler.post(task);
	}

	/**
	 * The placeholder's height: 50 dp.
	 */
	public int getOptimalHeight() {
		return (int) (50 * getResources().getDisplayMetrics().density);
	}
}
