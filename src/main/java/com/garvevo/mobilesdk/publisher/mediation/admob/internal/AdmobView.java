/*
 * Adapts an AdMob inline banner to the SDK's AdView interface and forwards AdMob listener events
 * to the SDK callback and to a MediationReporter. loadContent installs the listener and requests
 * the ad on the UI thread. The first received ad decides the outcome: it signals either a load,
 * followed by a view report, or a failure when the fail-load flag is set. Every receipt reports an
 * impression. A failed request reports an error, notifies the callback and stops loading. A
 * full-screen presentation maps to expand and its dismissal to close.
 */
package com.garvevo.mobilesdk.publisher.mediation.admob.internal;

import android.app.Activity;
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
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class AdmobView extends com.google.ads.AdView implements com.garvevo.mobilesdk.publisher.view.internal.AdView {
		
        private static final SDKLogger LOGGER = SDKLogger.getInstance(AdmobView.class);
	
	/**
	 * Must be set before loadContent, since every listener event except onLeaveApplication
	 * dereferences it.
	 */
	private AdViewCallback adViewCallback;
	private BaseAdConfiguration adConfiguration;
	private com.garvevo.mobilesdk.publisher.model.internal.Ad mediationConfig;
	/**
	 * Set on the first received ad and never reset, so adViewDidLoad or the fail-load failure is
	 * sent at most once per view.
	 */
	private boolean isLoaded = false;
	private Activity activity;
        private MediationReporter reporter;

        private AdListener adListener = new AdListener() {

            
            public void onDismissScreen(Ad ad) {
                LOGGER.d("onDismissScreen");
                adViewCallback.adViewDidClose(AdmobView.this);
            }

            
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                LOGGER.d("onFailedToReceiveAd");
                reporter.reportError(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                // The failure passes this view to the callback, and loading is then stopped.
                adViewCallback.adViewDidFailLoading(AdmobView.this, new Exception("Failed to load AdMob ad, error code: "+errorCode));
                stopLoading();
            }

            
            public void onLeaveApplication(Ad ad) {
                LOGGER.d("onLeaveApplication");
            }

            
            public void onPresentScreen(Ad ad) {
                LOGGER.d("onPresentScreen");
                adViewCallback.adViewDidExpand(AdmobView.this);
            }

            
            public void onReceiveAd(Ad ad) {
                LOGGER.d("onReceivedAd");
                // The impression is reported on every receipt, including ones after the first,
                // while the view report only follows the first successful load.
                reporter.reportImpression(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                if (!isLoaded) {
                    isLoaded = true;				
                    // Here the fail-load flag is checked only after an ad has arrived, so a
                    // request is always made; e.g. with the flag set, the first receipt reports an
                    // impression and then a failure.
                    if(adConfiguration.getAdmobConfiguration().isFailLoad()){
                        adViewCallback.adViewDidFailLoading(AdmobView.this, new Exception("Failed to load AdMob ad."));
                    }
                    else{
                        adViewCallback.adViewDidLoad(AdmobView.this);			
                        // The view is reported after the callback has been told of the load.
                        reporter.reportView(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                    }
                }
            }
        };
	
	public AdmobView(Activity activity, BaseAdConfiguration adConfiguration, com.garvevo.mobilesdk.publisher.model.internal.Ad mediationConfig, NetworkMonitor networkMonitor) {
		// Size and ad unit id both come from the AdMob configuration, which must be present;
		// AdmobPlugin checks it and the unit id first.
		super(activity, adConfiguration.getAdmobConfiguration().getAdSize(), adConfiguration.getAdmobConfiguration().getAdUnitId());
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
		// loadAd runs on the activity's UI thread; the listener is set before it is posted.
		activity.runOnUiThread(new SafeRunnable() {
			
			@Override
			public void safeRun() {
				loadAd(adConfiguration.getAdmobConfiguration().getAdRequest());						
			}
		});			
	}

	@Override
	public void setAdViewCallback(AdViewCallback adViewCallback) {			
		this.adViewCallback = adViewCallback;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Loading is stopped after the superclass handles the detach.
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
