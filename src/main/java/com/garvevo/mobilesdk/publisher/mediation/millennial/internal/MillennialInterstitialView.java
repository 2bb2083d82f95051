/*
 * Full-screen Millennial ad that wraps a separately created MMAdView, instead of being one, and
 * adapts it to the SDK's AdView interface. loadContent attaches the listener and, unless failLoad
 * is set, requests an ad on the UI thread; the listener then reports impressions, views and errors
 * through MediationReporter and notifies the AdViewCallback. When the overlay launches, an
 * ActivityFinishReporter watches the overlay activity and raises onInterstitialDismiss once it
 * finishes. refresh does nothing and getRefreshInterval returns 0, and setAdViewCallback must be
 * called before loadContent.
 */
package com.garvevo.mobilesdk.publisher.mediation.millennial.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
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
import com.millennialmedia.android.MMAdView;

public class MillennialInterstitialView implements AdView {

    /**
     * Class name of the overlay activity, watched to learn when the interstitial is dismissed.
     */
    private static final String MILLENNIAL_INTERSTITIAL_ACTIVITY = "com.millennialmedia.android.MMAdViewOverlayActivity";

    private static final SDKLogger LOGGER = SDKLogger.getInstance(MillennialInterstitialView.class);

    private Activity activity;
    private AdViewCallback adViewCallback;
    private BaseAdConfiguration adConfiguration;
    private Ad mediationConfig;
    private MMAdView mmAdView;
    private MediationReporter mediationReporter;

    public MillennialInterstitialView(Activity activity, BaseAdConfiguration adConfiguration, Ad mediationConfig,
                                      NetworkMonitor networkMonitor) {
        // The ad type is fixed to this full-screen transition string instead of coming from
        // MillennialConfiguration, and the refresh interval passed here comes from the mediation
        // data, although getRefreshInterval reports 0 to the SDK.
        mmAdView = new MMAdView(activity, adConfiguration.getMillennialConfiguration().getApid(),
                "MMFullScreenAdTransition", mediationConfig.getRefreshInterval(), adConfiguration.getMillennialConfiguration().getMetaValues());
        mmAdView.setId(1897808289);

        this.activity = activity;
        this.mediationReporter = new MediationReporter(networkMonitor, MediationPartnerId.MILLENNIAL.getPartnerName());
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public void dismiss() {
    }

    @Override
    public boolean canStop() {
        return true;
    }

    @Override
    public AdAnimation getAdAnimation() {
        // No animation is supplied, whereas the inline view takes one from the mediation data.
        return null;
    }

    @Override
    public AdStatus getAdStatus() {
        return AdStatus.SUCCESS;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    @Override
    public Integer getRefreshInterval() {
        // A zero interval; refresh below does nothing either.
        return 0;
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void loadContent(int screenOrientation) {
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                mmAdView.setListener(mmAdListener);
                // With failLoad set, failure is reported with a null view, without contacting
                // Millennial and without a MediationReporter error.
                if (adConfiguration.getMillennialConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(null, new Exception());
                } else {
                    mmAdView.callForAd();
                }
            }
        });
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {
    }

    @Override
    public void onRemovedFromAdContainer() {
    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
    }

    @Override
    public void refresh(Ad ad) {
    }

    @Override
    public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public void setClickingEnabled(boolean value) {
    }

    @Override
    public void setExpandingEnabled(boolean value) {
    }

    @Override
    public void setViewable(boolean value) {
    }

    @Override
    public Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public AdType getAdType() {
        return AdType.MEDIATION;
    }

    /**
     * Although declared after the constructor, this instance field initializer runs before the
     * constructor body, so loadContent always finds the listener assigned.
     */
    private MMAdView.MMAdListener mmAdListener = new MMAdView.MMAdListener() {
        @Override
        public void MMAdCachingCompleted(MMAdView mmAdView, boolean success) {
            LOGGER.d("MMAdCachingCompleted");
        }

        @Override
        public void MMAdClickedToNewBrowser(MMAdView mmAdView) {
            LOGGER.d("MMAdClickedToNewBrowser");
        }

        @Override
        public void MMAdClickedToOverlay(MMAdView mmAdView) {
            LOGGER.d("MMAdClickedToOverlay");
        }

        @Override
        public void MMAdFailed(MMAdView mmAdView) {
            // Events whose MMAdView is not this instance's own mmAdView are ignored.
            if (mmAdView == MillennialInterstitialView.this.mmAdView) {
                LOGGER.d("MMAdFailed");

                mediationReporter.reportError(activity, adConfiguration, mediationConfig.getDeliveryID());
                adViewCallback.adViewDidFailLoading(null, new Exception());
            }
        }

        @Override
        public void MMAdOverlayLaunched(MMAdView mmAdView) {
            if (mmAdView == MillennialInterstitialView.this.mmAdView) {
                LOGGER.d("MMAdOverlayLaunched");

                // Dismissal is reported, with a null view, only after the overlay activity
                // finishes.
                ActivityFinishReporter.OnActivityFinishedListener listener = new ActivityFinishReporter.OnActivityFinishedListener() {
                    @Override
                    public void finished() {
                        adViewCallback.onInterstitialDismiss(null);
                    }
                };

                new ActivityFinishReporter(activity).listenForFinish(MILLENNIAL_INTERSTITIAL_ACTIVITY, listener);
            }
        }

        @Override
        public void MMAdRequestIsCaching(MMAdView mmAdView) {
            LOGGER.d("MMAdRequestIsCaching");
        }

        @Override
        public void MMAdReturned(MMAdView mmAdView) {
            if (mmAdView == MillennialInterstitialView.this.mmAdView) {
                LOGGER.d("MMAdReturned");

                // There is no isLoaded guard as in the inline view, so every returned event for
                // this MMAdView reports an impression, a load and a view.
                mediationReporter.reportImpression(activity, adConfiguration, mediationConfig.getDeliveryID());
                adViewCallback.adViewDidLoad(MillennialInterstitialView.this);
                mediationReporter.reportView(activity, adConfiguration, mediationConfig.getDeliveryID());
            }
        }
    };
}
