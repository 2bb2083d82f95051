/*
 * Shows a Vdopia banner inside this layout and turns Vdopia's ad events into AdViewCallback calls
 * and MediationReporter records. The constructor initialises the shared VdopiaKernel and registers
 * a listener on the UI thread, and onRemovedFromAdContainer unregisters it. loadContent parks the
 * view in a dummy layout when it has no parent, creates a fresh banner and calls loadBanner, which
 * detaches the banner and re-attaches it after a one-second pause. The listener acts only on
 * events for the current banner: displayedBanner reports success, and noBanner retries before
 * reporting failure; both take the view out of the dummy layout. The callback must be set before
 * any load.
 */
package com.garvevo.mobilesdk.publisher.mediation.vdopia.internal;

import android.app.Activity;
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
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

public class VdopiaBannerAd extends RelativeLayout implements AdView {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VdopiaBannerAd.class);

    /**
     * noBanner compares the count before incrementing it, so a value of 3 tries the banner four
     * times in all: at counts 0, 1 and 2 it retries, and at 3 it fails.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private AdViewCallback adViewCallback;
    private MediationReporter reporter;
    private BaseAdConfiguration adConfiguration;
    private Ad mediationConfig;
    private VDOBannerView banner;
    private Activity activity;
    /**
     * Reset to zero on each loadContent, and read and increased in noBanner.
     */
    private int retryCount;

    /**
     * Registered with the process-wide VdopiaKernel, so it may hear about other banners. Each
     * banner callback compares the banner against this view's current one by identity and ignores
     * the rest. The interstitial and in-app callbacks do nothing.
     */
    private VDO.AdEventListener adEventListener = new VDO.AdEventListener() {

        @Override
        public void bannerTapEnded(VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("bannerTapEnded");
                // The end of a tap is reported as a close, pairing with the expand sent when the
                // tap started.
                adViewCallback.adViewDidClose(VdopiaBannerAd.this);
            }
        }

        @Override
        public void bannerTapStarted(VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("bannerTapStarted");
                adViewCallback.adViewDidExpand(VdopiaBannerAd.this);
            }
        }

        @Override
        public void displayedBanner(final VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("displayedBanner");
                // Runs on the UI thread. The view first leaves the dummy layout that loadContent
                // may have placed it in, then load, impression and view are reported, in that
                // order.
                activity.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        adViewCallback.removeViewFromDummyLayout(VdopiaBannerAd.this);
                        adViewCallback.adViewDidLoad(VdopiaBannerAd.this);
                        reporter.reportImpression(activity,
                                adConfiguration,
                                mediationConfig.getDeliveryID());
                        reporter.reportView(activity,
                                adConfiguration,
                                mediationConfig.getDeliveryID());
                    }
                });
            }
        }

        @Override
        public void interstitialDidDismiss(VDOAdObject adObject) {
        }

        @Override
        public void interstitialWillShow(VDOAdObject adObject) {
        }

        @Override
        public void noBanner(final VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("noBanner");
                // Post-increment, so the check sees the value before it grows. When the retries
                // run out, the failure is handled on the UI thread: the view leaves the dummy
                // layout before the failure callback and the error report.
                if (retryCount++ < MAX_RETRY_COUNT) {
                    loadBanner();
                } else {
                    activity.runOnUiThread(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            adViewCallback.removeViewFromDummyLayout(VdopiaBannerAd.this);
                            adViewCallback.adViewDidFailLoading(VdopiaBannerAd.this, new Exception("No Vdopia Banner available."));
                            reporter.reportError(activity, adConfiguration, mediationConfig.getDeliveryID());
                        }
                    });
                }
            }
        }

        @Override
        public void noInApp(VDOAdObject adObject) {
        }

        @Override
        public void noPreApp(VDOAdObject adObject) {
        }

        @Override
        public void playedInApp(VDOAdObject adObject) {
        }

        @Override
        public void playedPreApp(VDOAdObject adObject) {
        }
    };

    /**
     * Kernel initialisation and listener registration are posted to the UI thread, so they may run
     * after the constructor returns. The layout params make the view fill its parent.
     */
    public VdopiaBannerAd(final Activity context,
                          final BaseAdConfiguration adConfiguration,
                          Ad mediationConfig,
                          NetworkMonitor monitor) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        context.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                VdopiaKernel.init(context, adConfiguration.getVdopiaConfiguration());
                VdopiaKernel.getInstance().registerAdEventListener(adEventListener);
            }
        });
        this.reporter = new MediationReporter(monitor, MediationPartnerId.VDOPIA.getPartnerName());
        this.activity = context;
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
    public void loadContent(int value) {
        // Handle vdopia failure testing.
        if (adConfiguration.getVdopiaConfiguration().isFailLoad()) {
            // The test failure is sent at once on the caller's thread, before any banner is
            // created, and no error report is recorded.
            adViewCallback.adViewDidFailLoading(this, new Exception());
            return;
        }
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // A view with no parent is placed in the callback's dummy layout while the banner
                // loads; displayedBanner or the final noBanner takes it out again.
                if (getParent() == null) {
                    adViewCallback.addViewToDummyLayout(VdopiaBannerAd.this);
                }
                // Each load replaces the banner with a fresh one and starts its retries anew.
                // Events from an earlier banner no longer match and are ignored.
                removeView(banner);
                banner = new VDOBannerView(activity, "320X48", 0);
                VdopiaBannerAd.this.retryCount = 0;
                loadBanner();
            }
        });

    }

    @Override
    public void onAddedToParent(ViewGroup parent) {
    }


    /**
     * Detaches the current banner at once, then waits about one second on a new thread and
     * re-attaches it on the UI thread, filling this layout. It runs on the first load and on each
     * retry, so retries are spaced by that pause. If the sleep is interrupted, the banner is
     * re-attached early.
     */
    private void loadBanner() {
        removeView(banner);
        new Thread(new SafeRunnable() {
            @Override
            public void safeRun() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                LOGGER.d("trying to load VDO banner.");
                activity.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        VdopiaBannerAd.this.addView(banner, new LayoutParams(
                                LayoutParams.FILL_PARENT,
                                LayoutParams.FILL_PARENT));
                    }
                });
            }

        }).start();

    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
    }

    @Override
    public void onRemovedFromAdContainer() {
        // The listener is unregistered only if the kernel exists, because the constructor's
        // initialisation is posted to the UI thread and may not have run yet.
        if (VdopiaKernel.isInitialized()) {
            VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
        }
    }

    @Override
    public void refresh(Ad ad) {

    }

    @Override
    public void setAdViewCallback(AdViewCallback callback) {
        this.adViewCallback = callback;

    }

    @Override
    public void setExpandingEnabled(boolean enable) {
    }

    @Override
    public void setViewable(boolean viewable) {
    }

    @Override
    public void setClickingEnabled(boolean enabled) {
        //no-op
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
