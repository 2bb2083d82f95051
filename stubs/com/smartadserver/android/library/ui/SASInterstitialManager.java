/*
 * Stand-in for the com.smartadserver ad SDK's interstitial manager,
 * an ad service that is not rebuilt. Only the members the app calls. loadAd() always "fills" with
 * a blank placeholder: the status goes LOADING, then READY with onInterstitialAdLoaded on the main
 * thread. show() shows the placeholder full screen in a dialog (a tap closes it) and uses the ad
 * up; the listener hears shown and dismissed, or failed to show when no ad is ready.
 */
package com.smartadserver.android.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;

public class SASInterstitialManager {

	public interface InterstitialListener {
		void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement);

		void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception e);

		void onInterstitialAdShown(SASInterstitialManager manager);

		void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception e);

		void onInterstitialAdClicked(SASInterstitialManager manager);

		void onInterstitialAdDismissed(SASInterstitialManager manager);

		void onInterstitialAdVideoEvent(SASInterstitialManager manager, int event);
	}

	private final Context context;
	private final SASAdPlacement placement;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InterstitialListener listener;
	private SASAdStatus status = SASAdStatus.NOT_AVAILABLE;

	public SASInterstitialManager(Context context, SASAdPlacement placement) {
		this.context = context;
		this.placement = placement;
	}

	public void setInterstitialListener(InterstitialListener listener) {
		this.listener = listener;
	}

	public SASAdStatus getAdStatus() {
		return status;
	}

	/**
	 * A call while a load is underway adds nothing: that load's answer serves it.
	 */
	public void loadAd() {
		if (status == SASAdStatus.LOADING)
			return;
		status = SASAdStatus.LOADING;
		handler.post(new Runnable() {
			@Override
			public void run() {
				status = SASAdStatus.READY;
				if (listener != null)
					listener.onInterstitialAdLoaded(SASInterstitialManager.this, new SASAdElement());
			}
		});
	}

	public void show() {
		if (status != SASAdStatus.READY) {
			if (listener != null)
				listener.onInterstitialAdFailedToShow(this, new IllegalStateException("No ad ready for " + placement));
			return;
		}
		status = SASAdStatus.NOT_AVAILABLE;
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View placeholder = new View(context);
		placeholder.setBackgroundColor(Color.LTGRAY);
		placeholder.setContentDescription("interstitial ad");
		placeholder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null)
					listener.onInterstitialAdDismissed(SASInterstitialManager.this);
			}
		});
		dialog.show();
		if (listener != null)
			listener.onInterstitialAdShown(this);
	}
}
