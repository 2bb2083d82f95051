/*
 * Wraps an MBSAdView as an inline banner behind the SDK's AdView interface. It passes the
 * MBSAdView's listener events to an AdViewCallback and records impressions, views and errors
 * through a MediationReporter. loadContent creates the MBSAdView lazily on the UI thread and then
 * requests an ad, while refresh swaps in new mediation settings and requests again.
 * setAdViewCallback must be called before any load, because the listener and notifyError use the
 * callback without a null check. A static set shared by every instance tracks the views that own a
 * live MBSAdView, and creating a new one first destroys all the others.
 */
package com.garvevo.mobilesdk.publisher.mediation.rubicon.internal;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import com.mobsmith.sdk.MBSAdView;
import com.mobsmith.sdk.MBSAdViewListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RubiconAdView extends RelativeLayout implements AdView {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(RubiconAdView.class);
    /**
     * Shared by all instances and holds each view whose MBSAdView is live. Copy-on-write iteration
     * works on a snapshot, so destroy() can remove entries while destroyOtherMBSViews loops over
     * the set.
     */
    private static Set<RubiconAdView> rubiconAdViews = new CopyOnWriteArraySet<RubiconAdView>();
    private AdViewCallback adViewCallback;
    private MediationReporter mediationReporter;
    private BaseAdConfiguration adConfiguration;
    private Ad mediationConfig;
    private MBSAdView mbsAdView;
    private Activity activity;
    /**
     * isLoaded is cleared by each requestAd and set on receipt, so adViewDidLoad fires once per
     * request. isDestroyed makes the teardown in destroy() run at most once.
     */
    private boolean isLoaded = false, isDestroyed = false;
    /**
     * Any event value other than the two full-screen ones falls through the switch and is only
     * logged.
     */
    private MBSAdViewListener mbsAdViewListener = new MBSAdViewListener() {
        @Override
        public void onAdStateChangeEvent(MBSAdView adView,
                                         MBSAdViewEvent event) {
            LOGGER.d("MBSAdViewListener.onAdStateChangeEvent - " + event.name());
            switch (event) {
                case FULL_SCREEN_AD_DISPLAYED:
                    adViewCallback.adViewDidExpand(RubiconAdView.this);
                    break;
                case FULL_SCREEN_AD_DISMISSED:
                    // Closing a full-screen ad ends this view: the callback hears of the close
                    // first, then the MBSAdView is torn down and the view leaves the shared set.
                    adViewCallback.adViewDidClose(RubiconAdView.this);
                    destroy();
                    break;
            }
        }

        @Override
        public void onAdRequested(MBSAdView adView, String adRequestUrl,
                                  boolean adRequested) {
            LOGGER.d("MBSAdViewListener.onAdRequested - URL: " + adRequestUrl + ", success: " + adRequested);
        }

        @Override
        public void onAdReceived(MBSAdView adView) {
            // Handle mbs failure testing.
            if (adConfiguration.getRubiconConfiguration().isFailLoad()) {
                // In this test mode a received ad is passed to the callback as a load failure, and
                // no impression or view is recorded.
                isLoaded = true;
                adViewCallback.adViewDidFailLoading(RubiconAdView.this, new Exception("Failed to load Rubicon ad."));
                return;
            }
            LOGGER.d("MBSAdViewListener.onAdReceived");
            // An impression and a view are recorded on every receipt, including later ones for the
            // same request, while adViewDidLoad is sent only for the first receipt after a
            // requestAd.
            mediationReporter.reportImpression(getContext(), adConfiguration, mediationConfig.getDeliveryID());
            if (!isLoaded) {
                adViewCallback.adViewDidLoad(RubiconAdView.this);
            }
            mediationReporter.reportView(getContext(), adConfiguration, mediationConfig.getDeliveryID());
            isLoaded = true;
        }

        @Override
        public void onAdFailed(MBSAdView adView) {
            LOGGER.d("MBSAdViewListener.onAdFailed");
            notifyError();
        }

    };

    /**
     * The constructor only stores its inputs; the MBSAdView is built on the first loadContent. The
     * activity is kept so that work can be posted to its UI thread.
     */
    public RubiconAdView(Activity context, BaseAdConfiguration adConfiguration, Ad mediationConfig, NetworkMonitor monitor) {
        super(context);
        activity = context;
        mediationReporter = new MediationReporter(monitor, MediationPartnerId.RUBICON.getPartnerName());
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public boolean canStop() {
        return true;
    }

    @Override
    public void dismiss() {
    }

    @Override
    public AdAnimation getAdAnimation() {
        return mediationConfig.getAnimation();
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
        return mediationConfig.getRefreshInterval();
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void loadContent(int retryCount) {
        // The MBSAdView is created and asked for an ad on the UI thread; the retryCount argument
        // is not used.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                if (mbsAdView == null) {
                    initMBSView();
                }
                requestAd();
            }
        });
    }

    private void requestAd() {
        // Cleared before each request so that the next onAdReceived counts as a first load.
        isLoaded = false;
        // A false return means the request did not start, and it is handled like onAdFailed: a
        // failure callback followed by an error report.
        if (!mbsAdView.requestMBSAd(adConfiguration.getRubiconConfiguration().getMBSAdRequest())) {
            notifyError();
        }
    }

    private void notifyError() {
        // The failure carries an exception with no message, and the error is recorded against the
        // current delivery ID.
        adViewCallback.adViewDidFailLoading(this, new Exception());
        mediationReporter.reportError(getContext(), adConfiguration, mediationConfig.getDeliveryID());
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {
    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
    }

    @Override
    public void onRemovedFromAdContainer() {
        // Leaving the container tears down the MBSAdView; destroy() ignores repeat calls, so a
        // later full-screen dismissal does nothing more.
        destroy();
    }

    @Override
    public void refresh(Ad mediationConfig) {
        // Only the settings change and the existing MBSAdView is reused, so refresh needs
        // loadContent to have created it first. Unlike loadContent, refresh does not post the
        // request to the UI thread.
        this.mediationConfig = mediationConfig;
        requestAd();
    }

    @Override
    public void setAdViewCallback(AdViewCallback callback) {
        this.adViewCallback = callback;
    }

    @Override
    public void setClickingEnabled(boolean enabled) {}

    @Override
    public void setExpandingEnabled(boolean enabled) {
    }

    @Override
    public void setViewable(boolean viewable) {
    }

    @Override
    public Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public AdType getAdType() {
        return AdType.MEDIATION;
    }

    private void initMBSView() {
        // Every other instance is torn down first, so once this view is added it is the only entry
        // in the shared set.
        destroyOtherMBSViews();
        mbsAdView = new MBSAdView(this.getContext(), mbsAdViewListener);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.getContext()).getWindowManager()
                .getDefaultDisplay().getMetrics(metrics);
        // The view is full width, with a fixed height of 50 density-independent pixels converted
        // to pixels; for example, a density of 2.0 gives 100 pixels and 1.5 gives 75.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                (int) (50 * metrics.density));
        lp.addRule(CENTER_HORIZONTAL);
        this.addView(mbsAdView, lp);
        // The view is registered only after its MBSAdView exists, so every member of the set has
        // one for destroy() to release.
        rubiconAdViews.add(this);
    }

    private void destroyOtherMBSViews() {
        if (!rubiconAdViews.isEmpty()) {
            for (RubiconAdView rubiconAdView : rubiconAdViews) {
                LOGGER.d("Destroying other rubicon adviews.");
                rubiconAdView.destroy();
            }
        }
    }

    /**
     * Destroys the MBSAdView and drops this view from the shared set. Later calls, and calls before
     * the MBSAdView exists, do nothing.
     */
    private void destroy() {
        if (!isDestroyed && mbsAdView != null) {
            LOGGER.d("Destroying the adview: " + mbsAdView.hashCode());
            mbsAdView.mbsAdViewDestroy();
            rubiconAdViews.remove(this);
            isDestroyed = true;
        }
    }
}
