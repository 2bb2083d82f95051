/*
 * Adapts an AdMob interstitial to the SDK's AdView interface and forwards the AdMob listener
 * events to the SDK callback and to a MediationReporter. loadContent installs the listener. It
 * then either reports failure at once, when the configuration's fail-load flag is set, or requests
 * the ad on the UI thread. On receipt the ad reports an impression and shows itself straight away.
 * Presenting reports a view and signals a successful load, failure reports an error, and dismissal
 * signals the interstitial's close. The container-related methods are no-ops or return fixed
 * values.
 */
package com.garvevo.mobilesdk.publisher.mediation.admob.internal;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.MediationReporter;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class AdmobInterstitialView extends InterstitialAd implements AdView {
		
        private static final SDKLogger LOGGER = SDKLogger.getInstance(AdmobInterstitialView.class);
	
	/**
	 * Must be set through setAdViewCallback before loadContent, since the fail-load branch and the
	 * listener events dereference it.
	 */
	private AdViewCallback adViewCallback;
	private BaseAdConfiguration adConfiguration;
	private com.garvevo.mobilesdk.publisher.model.internal.Ad mediationConfig;
	private MediationReporter reporter;
	private Activity activity;
        private Context context;

        private AdListener adListener = new AdListener() {

            
            public void onDismissScreen(Ad ad) {
                LOGGER.d("onDismissScreen");
                // Passes null rather than this view to the callback.
                adViewCallback.onInterstitialDismiss(null);
            }

            
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                LOGGER.d("onFailedToReceiveAd");
                reporter.reportError(context, adConfiguration, mediationConfig.getDeliveryID());
                adViewCallback.adViewDidFailLoading(null, new Exception("Failed to load AdMob ad, error code: "+errorCode));
            }

            
            public void onLeaveApplication(Ad ad) {
                LOGGER.d("onLeaveApplication");
            }

            
            public void onPresentScreen(Ad ad) {
                LOGGER.d("onPresentScreen");
                // The view report and adViewDidLoad come only once the interstitial is on screen,
                // not when the ad arrives.
                reporter.reportView(context, adConfiguration, mediationConfig.getDeliveryID());
                adViewCallback.adViewDidLoad(AdmobInterstitialView.this);
            }

            
            public void onReceiveAd(Ad ad) {
                LOGGER.d("onReceivedAd");
                reporter.reportImpression(context, adConfiguration, mediationConfig.getDeliveryID());
                // Showing right after receipt makes loading and display one step, which leads to
                // onPresentScreen.
                show();
            }
        };	
	/**
	 * Expects a configuration with an AdMob part holding an ad unit id; AdmobPlugin checks both
	 * before building this. Reports are tagged with the AdMob partner name.
	 */
	public AdmobInterstitialView(Activity activity, BaseAdConfiguration adConfiguration, com.garvevo.mobilesdk.publisher.model.internal.Ad mediationConfig, NetworkMonitor networkMonitor) {
		super(activity, adConfiguration.getAdmobConfiguration().getAdUnitId());
		
		this.context = activity;
		this.reporter = new MediationReporter(networkMonitor, MediationPartnerId.ADMOB.getPartnerName());
		this.activity = activity;
		this.adConfiguration = adConfiguration;
		this.mediationConfig = mediationConfig;
	}
	
	@Override
	public AdAnimation getAdAnimation() {
		return mediationConfig.getAnimation();
	}

	@Override
	public AdStatus getAdStatus() {		
		// Reports SUCCESS whatever the load state.
		return AdStatus.SUCCESS;
	}

	@Override
	public AdViewCallback getAdViewCallback() {
		return adViewCallback;
	}

	@Override
	public Integer getRefreshInterval() {
		return this.mediationConfig.getRefreshInterval();
	}

	@Override
	public void loadContent(int timeout) {
		this.setAdListener(adListener);
		// With the fail-load flag set, no request is made and the failure goes to the callback
		// with a null view and an empty exception.
		if(adConfiguration.getAdmobConfiguration().isFailLoad()){
			adViewCallback.adViewDidFailLoading(null, new Exception());
		}
		else{
			// loadAd is posted to the activity's UI thread, so the listener must already be set by
			// then.
			activity.runOnUiThread(new SafeRunnable() {
				
				@Override
				public void safeRun() {
					loadAd(adConfiguration.getAdmobConfiguration().getAdRequest());						
				}
			});
		}	
	}

	@Override
	public void setAdViewCallback(AdViewCallback adViewCallback) {			
		this.adViewCallback = adViewCallback;
	}
	
	protected void onDetachedFromWindow() {
		this.stopLoading();
	}

	@Override
	public void refresh(com.garvevo.mobilesdk.publisher.model.internal.Ad ad) {
		// Only replaces the stored configuration, so later reports and getters use the new
		// delivery id, animation and refresh interval; no new ad is requested.
		this.mediationConfig = ad;
		
	}

	@Override
	public com.garvevo.mobilesdk.publisher.model.internal.Ad getMediationConfig() {
		return mediationConfig;
	}

	@Override
	public AdType getAdType() {
		return AdType.MEDIATION;
	}

	@Override
	public void onRemovedFromAdContainer() {
		// no-op
	}

	@Override
	public void setViewable(boolean viewable) {
		// no-op
	}

	@Override
	public boolean isViewable() {
		return true;
	}

	@Override
	public boolean canStop() {
		return true;
	}

	@Override
	public void onContainerPositionChanged(int left, int top, int width,
			int height) {
		// no-op
	}

	@Override
	public void setClickingEnabled(boolean clickingEnabled) {
		// no-op
	}

	@Override
	public void onAddedToParent(ViewGroup parent) {
		// no-op
	}

	@Override
	public void dismiss() {
		// no-op
	}

	@Override
	public void setExpandingEnabled(boolean expandingEnabled) {
		// no-op
	}	
}
