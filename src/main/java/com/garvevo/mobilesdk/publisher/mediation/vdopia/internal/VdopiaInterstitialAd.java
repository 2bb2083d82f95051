/*
 * Adapts a Vdopia in-app interstitial to the SDK's AdView contract. The constructor sets up the
 * shared VdopiaKernel on the UI thread and registers this instance's event listener with it.
 * loadContent then requests and displays the ad, also on the UI thread. Because the kernel
 * forwards every Vdopia event to every registered listener, this listener acts only on events
 * whose ad object is the one this instance requested. A no-ad event reports an error and fails the
 * load, and a will-show event reports an impression and a view and signals a successful load. A
 * dismiss event or a dismiss() call unregisters the listener and notifies the callback.
 */
package com.garvevo.mobilesdk.publisher.mediation.vdopia.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.MediationReporter;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

public class VdopiaInterstitialAd implements AdView {
    private static final SDKLogger LOGGER =
            SDKLogger.getInstance(VdopiaInterstitialAd.class);

    private Activity activity;
    private AdViewCallback adViewCallback;
    /**
     * Assigned by loadContent and null until then, which is why dismiss() checks it before
     * touching it.
     */
    private VDOAdObject interstitial;
    private BaseAdConfiguration adConfiguration;
    private Ad mediationConfig;
    private MediationReporter reporter;

    public VdopiaInterstitialAd(Activity activity, BaseAdConfiguration adConfiguration,
                                Ad mediationConfig, NetworkMonitor networkMonitor) {
        // Kernel setup is posted to the UI thread, so it may run after the constructor returns.
        // The listener field is already assigned by then, because instance field initializers run
        // before the constructor body.
        activity.runOnUiThread(new SafeRunnable() {
            @Override public void safeRun() {
                VdopiaKernel.init(
                        activity,
                        adConfiguration.getVdopiaConfiguration()
                );
                VdopiaKernel.getInstance().registerAdEventListener(adEventListener);
            }
        });
        // Tags every impression, view and error report with the Vdopia partner name.
        reporter = new MediationReporter(networkMonitor, MediationPartnerId.VDOPIA.getPartnerName());
        this.activity = activity;
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
    }

    /**
     * Only the in-app no-ad, will-show and dismiss callbacks do anything. The preroll and banner
     * callbacks are left empty because this view never requests those ad kinds.
     */
    private VDO.AdEventListener adEventListener = new VDO.AdEventListener() {
        @Override
        public void playedPreApp(VDOAdObject ad) {

        }

        @Override
        public void playedInApp(VDOAdObject ad) {

        }

        @Override
        public void noPreApp(VDOAdObject ad) {

        }

        @Override
        public void noInApp(VDOAdObject ad) {
            // The reference comparison filters out events for ad objects requested by other
            // listeners of the shared kernel.
            if (ad == interstitial) {
                LOGGER.d("noInApp");
                interstitial.closeCurrentAd();
                reporter.reportError(activity, adConfiguration,
                        mediationConfig.getDeliveryID());
                if (VdopiaKernel.isInitialized()) {
                    VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
                }
                // The listener is removed before the callback, so no further Vdopia events reach
                // this instance once the failure is reported.
                adViewCallback.adViewDidFailLoading(null, new Exception("No Vdopia interstitial available."));
            }
        }

        @Override
        public void noBanner(VDOBannerView ad) {

        }

        @Override
        public void interstitialWillShow(VDOAdObject ad) {
            if (ad == interstitial) {
                LOGGER.d("interstitialWillShow");
                // Success is reported only when the ad is about to show, because loadContent loads
                // and displays in one call. Impression and view are recorded together at that same
                // moment.
                reporter.reportImpression(activity, adConfiguration, mediationConfig
                        .getDeliveryID());
                reporter.reportView(activity, adConfiguration, mediationConfig
                        .getDeliveryID());
                adViewCallback.adViewDidLoad(VdopiaInterstitialAd.this);
            }
        }

        @Override
        public void interstitialDidDismiss(VDOAdObject ad) {
            if (ad == interstitial) {
                LOGGER.d("interstitialDidDismiss");
                if (VdopiaKernel.isInitialized()) {
                    VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
                }
                adViewCallback.onInterstitialDismiss(null);
            }
        }

        @Override
        public void displayedBanner(VDOBannerView ad) {

        }

        @Override
        public void bannerTapStarted(VDOBannerView ad) {

        }

        @Override
        public void bannerTapEnded(VDOBannerView ad) {

        }
    };

    @Override public AdAnimation getAdAnimation() {
        return this.mediationConfig.getAnimation();
    }

    @Override public boolean canStop() {
        return true;
    }

    /**
     * This is a constant and does not change when a load fails.
     */
    @Override public AdStatus getAdStatus() {
        return AdStatus.SUCCESS;
    }

    @Override public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    @Override public Integer getRefreshInterval() {
        return this.mediationConfig.getRefreshInterval();
    }

    @Override public boolean isViewable() {
        return true;
    }

    @Override public void loadContent(int value) {
        activity.runOnUiThread(new SafeRunnable() {
            @Override public void safeRun() {
                // When the configuration's fail-load flag is set, no request is made and a failure
                // is reported straight away.
                if (adConfiguration.getVdopiaConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(null, new Exception());
                } else {
                    // Each call replaces the tracked ad object, so events for an earlier request
                    // stop matching the reference checks in the listener.
                    interstitial = VDO.requestInApp(activity);
                    interstitial.loadAndDisplayAd(null, 3.0);
                }
            }
        });
    }

    @Override public void onAddedToParent(ViewGroup viewGroup) {

    }

    @Override public void onContainerPositionChanged(int x, int y, int width, int height) {

    }

    @Override public void onRemovedFromAdContainer() {

    }

    @Override public void refresh(Ad ad) {

    }

    /**
     * This must be called before loadContent, since the fail branch and the event handlers call
     * the callback without a null check.
     */
    @Override public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override public void setClickingEnabled(boolean enabled) {

    }

    @Override public void setExpandingEnabled(boolean enabled) {

    }

    @Override public void setViewable(boolean viewable) {

    }

    @Override public Ad getMediationConfig() {
        return this.mediationConfig;
    }

    @Override public AdType getAdType() {
        return AdType.MEDIATION;
    }

    /**
     * The ad is closed only while one is playing; the listener is removed and the callback notified
     * in every case, even if nothing was shown.
     */
    @Override public void dismiss() {
        if (this.interstitial != null && this.interstitial.isAdPlaying()) {
            this.interstitial.closeCurrentAd();
        }
        if (VdopiaKernel.isInitialized()) {
            VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
        }
        adViewCallback.onInterstitialDismiss(null);
    }
}
