/*
 * Hosts a Greystripe BannerView inside this layout and turns its load results into AdViewCallback
 * calls and MediationReporter reports. loadContent clears the receive flags, asks the banner for
 * an ad and starts a background task that refreshes again until an ad arrives or the retries run
 * out, then drives the failure branch of bannerListener itself. The listener, the retry task and
 * the touch listener share the receivedAd, allowErrorsReporting, resultReported and clickEnabled
 * flags. The callback should be set before loadContent, because neither listener branch reports
 * anything while it is null.
 */
package com.garvevo.mobilesdk.publisher.mediation.greystripe.internal;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.threading.SafeAsyncTask;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.MediationReporter;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;

/**
 * This class wraps the Greystripe banner ad control.
 *
 */
public class GreystripeBannerView extends RelativeLayout implements AdView {

	/**
	 * Number of extra refreshes after the first one; together with TIME_BETWEEN_RETRIES the task
	 * waits at most 4 × 3333 = 13332 ms before it reports a failure.
	 */
	private static final int RETRY_COUNT = 3;
	private static final long TIME_BETWEEN_RETRIES = 3333;
	private static final SDKLogger LOGGER = SDKLogger.getInstance(GreystripeBannerView.class);

	private BannerView greyStripeBanner;
	private AdViewCallback adViewCallback;
	private Activity context;
	/**
	 * Volatile because the listener sets it while the background task started by loadContent polls
	 * it from another thread.
	 */
	private volatile boolean receivedAd = false;
	private Ad mediationConfig;
	private BaseAdConfiguration adConfiguration;
	private MediationReporter reporter;
	/**
	 * Set by whichever listener branch reports first and not cleared by loadContent, so each
	 * instance reports at most one load result.
	 */
	private boolean resultReported = false;
	/**
	 * Blocks failures that the banner reports on its own during the retry window; only the retry
	 * task turns it on, right before its own failure call.
	 */
	private boolean allowErrorsReporting = false;
	/**
	 * Read by the touch listener; false makes both this layout and the banner consume touches.
	 */
	private boolean clickEnabled = true;

	/**
	 * Both branches are synchronized, so an ad on the UI thread and the retry task's failure can't
	 * both be reported.
	 */
	BannerListener bannerListener = new BannerListener() {

		@Override
		public synchronized void onReceivedAd(final BannerView banner) {
			LOGGER.d("onReceivedAd()");
            receivedAd = true;
			if (adViewCallback != null && !resultReported) {
				// With the configuration's fail-load flag set, a received ad is turned into a load
				// failure, and no impression, view or error is reported.
				if (adConfiguration.getGreystripeConfiguration().isFailLoad()) {
					resultReported = true;
					adViewCallback.adViewDidFailLoading(GreystripeBannerView.this, new Exception());
				} else {
					// The impression is reported before adViewDidLoad and the view after it.
					reporter.reportImpression(context, adConfiguration,
							mediationConfig.getDeliveryID());
					resultReported = true;
					adViewCallback.adViewDidLoad(GreystripeBannerView.this);
					reporter.reportView(context, adConfiguration,
							mediationConfig.getDeliveryID());
				}
			}

		}

		@Override
		public synchronized void onFailedToReceiveAd(final BannerView banner) {
			LOGGER.d("onFailedToReceiveAd()");
			// All three conditions must hold, so failures during the retry window are dropped, and
			// a failure that comes after a result was already reported is ignored.
			if (adViewCallback != null && !resultReported && allowErrorsReporting) {
				resultReported = true;
				adViewCallback.adViewDidFailLoading(GreystripeBannerView.this, new Exception(
						"Failed to load Greystripe add."));
				reporter.reportError(context, adConfiguration, mediationConfig.getDeliveryID());
			}
		}
	};

	public GreystripeBannerView(final Activity context,
			final BaseAdConfiguration baseAdConfiguration, final Ad mediationConfig,
			final NetworkMonitor networkMonitor) {
		super(context);
		this.context = context;
		// The banner is created, attached and given the listener before any load, so results from
		// the first refresh reach bannerListener.
		this.greyStripeBanner = new BannerView(this.context);
		addView(greyStripeBanner);
		greyStripeBanner.addListener(bannerListener);
		initTouchListener();
		this.context = context;
		this.adConfiguration = baseAdConfiguration;
		this.mediationConfig = mediationConfig;
		this.reporter = new MediationReporter(networkMonitor,
				MediationPartnerId.GREYSTRIPE.getPartnerName());
	}

	private GreystripeBannerView(Context context) {
		super(context);
		initTouchListener();
	}

	private GreystripeBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchListener();
	}

	private GreystripeBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchListener();
	}

	private void initTouchListener() {
		OnTouchListener touchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				if (!clickEnabled) {
					LOGGER.w("Click disabled on this view. Ignoring.");
				}
				// Returning true consumes the touch so the click never takes effect; returning
				// false leaves normal touch handling in place.
				return !clickEnabled;
			}
		};
		this.setOnTouchListener(touchListener);
		// Set on the banner as well as on the layout, so touches on either one are checked against
		// clickEnabled.
		greyStripeBanner.setOnTouchListener(touchListener);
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
		// Do nothing
	}

	@Override
	public void loadContent(final int timeout) {
		LOGGER.d("loadContent()");
        // Cleared before refreshing so an ad from an earlier load cannot end this load's retry
        // loop early, and so the banner's own failure calls are dropped until the task decides.
        this.receivedAd = false;
		this.allowErrorsReporting = false;
		greyStripeBanner.refresh();
		new SafeAsyncTask<Void, Void>() {

			@Override
			protected Void doInBackground(final Void... params) {
				try {
					// Example: the first wait is 3333 ms; if no ad has arrived, refreshes 1 to 3
					// are each followed by another 3333 ms wait, and if receivedAd is still false
					// the failure goes out about 13.3 s after loadContent.
					Thread.sleep(TIME_BETWEEN_RETRIES);
					int retry = 0;
					while (retry < RETRY_COUNT && !receivedAd) {
						retry++;
						LOGGER.d("Retry: " + retry);
						greyStripeBanner.refresh();
						Thread.sleep(TIME_BETWEEN_RETRIES);
					}
					if (!receivedAd) {
						LOGGER.d("Did not receive result. Notifying failure.");
						// Turned on just before the direct listener call so this failure passes
						// the allowErrorsReporting check; the call runs on the task thread, which
						// is why the listener methods are synchronized.
						allowErrorsReporting = true;
                        bannerListener.onFailedToReceiveAd(greyStripeBanner);
					} else {
						LOGGER.d("Received result at retry " + retry + ".");
					}

				} catch (InterruptedException e) {
					// An interrupted wait ends the task without reporting any result.
					LOGGER.e("Sleep interrupted. ", e);
				}
				return null;
			}
		}.execute();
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
		this.clickEnabled = isEnabled;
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
