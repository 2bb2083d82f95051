/*
 * Inline Millennial banner that is itself an MMAdView and adapts it to the SDK's AdView interface.
 * The constructor takes apid, ad type and targeting map from the MillennialConfiguration,
 * loadContent attaches the listener and requests an ad on the UI thread, and refresh swaps in new
 * mediation data and requests again. The listener turns MMAdView events into MediationReporter and
 * AdViewCallback calls, and isLoaded limits a returned ad to one report per request.
 * setAdViewCallback must run before any ad event arrives, since every reporting path dereferences
 * adViewCallback.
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

public class MillennialAdView extends MMAdView implements AdView {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(MillennialAdView.class);

    private AdViewCallback adViewCallback;
    /**
     * Guards MMAdReturned so only the first returned ad of a load or refresh is reported.
     */
    private boolean isLoaded = false;
    /**
     * The listener reads the outer fields activity, mediationReporter, adConfiguration and
     * mediationConfig at event time; they are declared below but set in the constructor, before
     * any ad request is made.
     */
    private MMAdView.MMAdListener mmAdListener = new MMAdView.MMAdListener() {
        // Class name of the overlay activity, which ActivityFinishReporter watches so the close of
        // the expanded ad can be reported.
        private static final String MILLENIAL_EXPANDED_ACTIVITY = "com.millennialmedia.android.MMAdViewOverlayActivity";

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
            // The close is reported only once the overlay activity finishes, while the expansion
            // is reported immediately below, so the container learns of the expansion now and of
            // the close later.
            ActivityFinishReporter.OnActivityFinishedListener listener = new ActivityFinishReporter.OnActivityFinishedListener() {
                @Override
                public void finished() {
                    adViewCallback.adViewDidClose(MillennialAdView.this);
                }
            };

            new ActivityFinishReporter(activity).listenForFinish(MILLENIAL_EXPANDED_ACTIVITY, listener);

            adViewCallback.adViewDidExpand(MillennialAdView.this);
        }

        @Override
        public void MMAdFailed(MMAdView mmAdView) {
            LOGGER.d("MMAdFailed");

            // This path neither checks nor sets isLoaded, so each failure event sends both an
            // error report and a failed-load callback.
            mediationReporter.reportError(getContext(), adConfiguration, mediationConfig.getDeliveryID());
            adViewCallback.adViewDidFailLoading(MillennialAdView.this, new Exception());
        }

        @Override
        public void MMAdOverlayLaunched(MMAdView mmAdView) {
            LOGGER.d("MMAdOverlayLaunched");
        }

        @Override
        public void MMAdRequestIsCaching(MMAdView mmAdView) {
            LOGGER.d("MMAdRequestIsCaching");
        }

        @Override
        public void MMAdReturned(MMAdView mmAdView) {
            LOGGER.d("MMAdReturned");

            if (!isLoaded) {
                isLoaded = true;

                // With failLoad set, the returned ad is reported as a failed load and nothing is
                // sent to MediationReporter.
                if (adConfiguration.getMillennialConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(MillennialAdView.this, new Exception());
                } else {
                    // Impression report, then adViewDidLoad, then view report, each tagged with
                    // the delivery ID of the current mediationConfig.
                    mediationReporter.reportImpression(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                    adViewCallback.adViewDidLoad(MillennialAdView.this);
                    mediationReporter.reportView(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                }

            }
        }
    };
    private Activity activity;
    private MediationReporter mediationReporter;
    private BaseAdConfiguration adConfiguration;
    private Ad mediationConfig;

    public MillennialAdView(Activity activity, BaseAdConfiguration adConfiguration, Ad mediationConfig,
                            NetworkMonitor networkMonitor) {
        // MillennialPlugin has already rejected a missing configuration, apid or ad type before
        // this constructor runs.
        super(activity, adConfiguration.getMillennialConfiguration().getApid(),
                adConfiguration.getMillennialConfiguration().getAdType(), -1,
                adConfiguration.getMillennialConfiguration().getMetaValues());
        setId(1897808289);
        this.activity = activity;
        // Every report from this view is tagged with the Millennial partner name.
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
        return mediationConfig.getAnimation();
    }

    @Override
    public AdStatus getAdStatus() {
        // Fixed at SUCCESS; load failures reach the container through adViewDidFailLoading
        // instead.
        return AdStatus.SUCCESS;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    @Override
    public Integer getRefreshInterval() {
        // Read from the current mediation data, which refresh replaces.
        return mediationConfig.getRefreshInterval();
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void loadContent(int screenOrientation) {
        // Posted to the activity's UI thread because it calls methods on this view.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                setListener(mmAdListener);
                callForAd();
            }
        });
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {
    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
    }

    @Override
    public void onRemovedFromAdContainer() {
    }

    @Override
    public void refresh(Ad ad) {
        // The new mediation data is stored before the request so later callbacks report its
        // delivery ID, and clearing isLoaded lets MMAdReturned report the new ad. Unlike
        // loadContent, this calls callForAd on the calling thread and relies on the listener
        // attached earlier.
        this.mediationConfig = ad;
        isLoaded = false;
        callForAd();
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
}
