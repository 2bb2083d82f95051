/*
 * Shows a Greystripe interstitial through the shared GSSDK instance instead of through a view of
 * its own. loadContent starts a background task that polls isAdReady a few times, then either
 * reports an error and a load failure, or reports an impression, displays the ad, calls
 * adViewDidLoad and starts watching for the Greystripe ad activity to finish. When that activity
 * finishes, ActivityFinishReporter leads to onInterstitialDismiss on the callback. The callback
 * must be set before loadContent, since the task calls it without a null check.
 */
package com.garvevo.mobilesdk.publisher.mediation.greystripe.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.threading.SafeAsyncTask;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.ActivityFinishReporter;
import com.garvevo.mobilesdk.publisher.mediation.MediationReporter;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;
import com.greystripe.android.sdk.GSSDK;

/**
 * This class wraps the Greystripe interstitial ad control.
 *
 */
public class GreystripeInterstitialView implements AdView {

	/**
	 * Activity class name that ActivityFinishReporter watches to tell when the displayed
	 * interstitial closes.
	 */
	private static final String GREYSTRIPE_INTERSTITIAL_ACTIVITY_NAME = "com.greystripe.android.sdk.AdView";
	private static final int RETRY_COUNT = 3;
	/**
	 * With RETRY_COUNT, polling waits at most 3 × 2000 = 6000 ms before giving up.
	 */
	private static final long TIME_BETWEEN_RETRIES = 2000;
	private static final SDKLogger LOGGER = SDKLogger.getInstance(GreystripeInterstitialView.class);

	private AdViewCallback adViewCallback;
	private Activity context;
	private Ad mediationConfig;
	private BaseAdConfiguration adConfiguration;
	private MediationReporter reporter;
	private ActivityFinishReporter activityFinishReporter;

	public GreystripeInterstitialView(final Activity context,
			final BaseAdConfiguration baseAdConfiguration, final Ad mediationConfig,
			final NetworkMonitor networkMonitor) {
		this.context = context;
		this.reporter = new MediationReporter(networkMonitor,
				MediationPartnerId.GREYSTRIPE.getPartnerName());
		this.context = context;
		this.adConfiguration = baseAdConfiguration;
		this.mediationConfig = mediationConfig;
		// Built once here and used by startMonitoringInterstitialState after each successful
		// display.
		activityFinishReporter = new ActivityFinishReporter(context);
	}

	@Override
	public void setAdViewCallback(final AdViewCallback callback) {
		this.adViewCallback = callback;
	}

	@Override
	public AdViewCallback getAdViewCallback() {
		return this.adViewCallback;
	}

	@Override
	public void dismiss() {
		// Do nothing
	}

	@Override
	public void refresh(final Ad ad) {
		// Only replaces the config; delivery ID, animation and refresh interval are read from it
		// on later calls, and no new load starts here.
		this.mediationConfig = ad;
	}

	@Override
	public void loadContent(final int timeout) {
		new SafeAsyncTask<Void, Void>() {

			@Override
			protected Void doInBackground(final Void... params) {
				GSSDK sharedInstance = GSSDK.getSharedInstance();
				// The configuration's fail-load flag reports a failure with a null view and skips
				// polling, error reporting and display.
				if (adConfiguration.getGreystripeConfiguration().isFailLoad()) {
					adViewCallback.adViewDidFailLoading(null, new Exception());
				} else {
                    loadInterstitial(sharedInstance);

                }
				return null;
			}

			private void loadInterstitial(GSSDK sharedInstance) {
                try {
                    int retry = 0;
                    // Example: if isAdReady stays false, it is checked at 0, 2000 and 4000 ms and
                    // once more after the third sleep at 6000 ms; an earlier true ends the loop
                    // with no further sleeping.
                    while (retry < RETRY_COUNT && !sharedInstance.isAdReady()) {
                        retry++;
                        LOGGER.d("Retry for interstitial: " + retry);
                        Thread.sleep(TIME_BETWEEN_RETRIES);
                    }
                    if (!sharedInstance.isAdReady()) {
                        LOGGER.d("Greystripe interstitial not ready. Notifying failure.");
                        adViewCallback.adViewDidFailLoading(null, new Exception(
                                        "Failed to receive Greystripe interstitial view."));
                        reporter.reportError(context, adConfiguration, mediationConfig.getDeliveryID());
                    } else {
                        LOGGER.d("Greystripe interstitial ready, displaying.");
                        // The impression is reported before displayAd, and the view only after
                        // adViewDidLoad.
                        reporter.reportImpression(context, adConfiguration, mediationConfig.getDeliveryID());
                        sharedInstance.displayAd(context);
                        adViewCallback.adViewDidLoad(GreystripeInterstitialView.this);
                        // Monitoring starts only after a display, so a failed load never leads to
                        // onInterstitialDismiss.
                        startMonitoringInterstitialState();
                        reporter.reportView(context, adConfiguration, mediationConfig.getDeliveryID());
                    }

                } catch (InterruptedException e) {
                    // An interrupted wait ends the task with no callback and no report.
                    LOGGER.e("Sleep interrupted. ", e);
                }
			}
		}.execute();
	}

	private void startMonitoringInterstitialState() {
		activityFinishReporter.listenForFinish(GREYSTRIPE_INTERSTITIAL_ACTIVITY_NAME,
				new ActivityFinishReporter.OnActivityFinishedListener() {

					@Override
					public void finished() {
						LOGGER.d("Notifying interstitial dismiss.");
						// Passes null as the view, as the failure calls in loadContent also do.
						adViewCallback.onInterstitialDismiss(null);
					}
				});
	}

	@Override
	public AdAnimation getAdAnimation() {
		return mediationConfig.getAnimation();
	}

	@Override
	public Integer getRefreshInterval() {
		return mediationConfig.getRefreshInterval();
	}

	@Override
	public void onContainerPositionChanged(final int xPosition, final int yPosition,
			final int width, final int height) {
		// Do nothing
	}

	@Override
	public void onAddedToParent(final ViewGroup parent) {
		// Do nothing
	}

	@Override
	public void onRemovedFromAdContainer() {
		// Do nothing
	}

	@Override
	public void setViewable(boolean viewable) {
		// Do nothing
	}

	@Override
	public boolean isViewable() {
		return true;
	}

	@Override
	public AdStatus getAdStatus() {
		return AdStatus.SUCCESS;
	}

	@Override
	public void setExpandingEnabled(boolean isEnabled) {
		// Do nothing
	}

	@Override
	public void setClickingEnabled(final boolean isEnabled) {
		// Do nothing
	}

	@Override
	public Ad getMediationConfig() {
		return mediationConfig;
	}

	@Override
	public AdType getAdType() {
		return AdType.MEDIATION;
	}

	@Override
	public boolean canStop() {
		return true;
	}
}
