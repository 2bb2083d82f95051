/*
 * Holds a single process-wide Vdopia setup and fans its events out to any number of listeners.
 * init creates the instance once, initializing the Vdopia client with the configured key and
 * installing a proxy as its only listener. Later init calls keep the first context and
 * configuration. Each proxy callback logs the event and forwards it to every listener in the set,
 * so each listener must pick out the events for its own ad objects. getInstance throws until init
 * has run, and destroy clears the listeners and drops the instance so that a later init builds a
 * new one.
 */
package com.garvevo.mobilesdk.publisher.mediation.vdopia.internal;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.mediation.vdopia.VdopiaConfiguration;
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VdopiaKernel {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(VdopiaKernel.class);

    private static VdopiaKernel INSTANCE;

    /**
     * CopyOnWriteArraySet iterates over a snapshot, so a listener may remove itself inside a
     * forwarded callback without a ConcurrentModificationException, as VdopiaInterstitialAd does
     * on no-ad and dismiss. Adding the same listener twice keeps a single entry.
     */
    private Set<VDO.AdEventListener> listeners;

    /**
     * This is the single listener handed to VDO, and each of its callbacks logs the event name and
     * then forwards the same ad object unchanged.
     */
    private VDO.AdEventListener proxy = new VDO.AdEventListener() {
        @Override
        public void playedPreApp(VDOAdObject ad) {
            LOGGER.d("playedPreApp");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener v : listeners) {
                    v.playedPreApp(ad);
                }
            }
        }

        @Override
        public void playedInApp(VDOAdObject ad) {
            LOGGER.d("playedInApp");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener v : listeners) {
                    v.playedInApp(ad);
                }
            }
        }

        @Override
        public void noPreApp(VDOAdObject ad) {
            LOGGER.d("noPreApp");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener v : listeners) {
                    v.noPreApp(ad);
                }
            }
        }

        @Override
        public void noInApp(VDOAdObject ad) {
            LOGGER.d("noInApp");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener v : listeners) {
                    v.noInApp(ad);
                }
            }
        }

        @Override
        public void noBanner(VDOBannerView ad) {
            LOGGER.d("noBanner; listeners: " + listeners.size());
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener v : listeners) {
                    v.noBanner(ad);
                }
            }
        }

        @Override
        public void interstitialWillShow(VDOAdObject ad) {
            LOGGER.d("interstitialWillShow");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener v : listeners) {
                    v.interstitialWillShow(ad);
                }
            }
        }

        @Override
        public void interstitialDidDismiss(VDOAdObject ad) {
            LOGGER.d("interstitialDidDismiss");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener v : listeners) {
                    v.interstitialDidDismiss(ad);
                }
            }
        }

        @Override
        public void displayedBanner(VDOBannerView ad) {
            LOGGER.d("displayedBanner; listeners: " + listeners.size());
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener v : listeners) {
                    v.displayedBanner(ad);
                }
            }
        }

        @Override
        public void bannerTapStarted(VDOBannerView ad) {
            LOGGER.d("bannerTapStarted");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener v : listeners) {
                    v.bannerTapStarted(ad);
                }
            }
        }

        @Override
        public void bannerTapEnded(VDOBannerView ad) {
            LOGGER.d("bannerTapEnded");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener v : listeners) {
                    v.bannerTapEnded(ad);
                }
            }
        }
    };

    private VdopiaKernel(Context context, VdopiaConfiguration configuration) {
        VDO.initialize(configuration.getVdopiaKey(), context);
        // The proxy field is already non-null here, because instance field initializers run before
        // the constructor body.
        VDO.setListener(proxy);
        listeners = new CopyOnWriteArraySet<>();
    }

    public static void init(Context context, VdopiaConfiguration configuration) {
        // Only the first call creates the kernel, so a repeat call with a different key or context
        // has no effect.
        if (INSTANCE == null) {
            INSTANCE = new VdopiaKernel(context, configuration);
        }
    }

    public static void destroy() {
        // This needs a prior init: with no instance, INSTANCE is null and this line throws
        // NullPointerException.
        INSTANCE.listeners.clear();
        INSTANCE = null;
    }

    public static boolean isInitialized() {
        return INSTANCE != null;
    }

    /**
     * The interstitial's handlers call isInitialized before this, so they skip listener removal
     * instead of hitting this exception after destroy.
     */
    public static VdopiaKernel getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("VdopiaKernel has not been initialized.");
        }
        return INSTANCE;
    }

    public void registerAdEventListener(VDO.AdEventListener listener) {
        LOGGER.d("registerAdEventListener");
        listeners.add(listener);
    }

    public void removeAdEventListener(VDO.AdEventListener listener) {
        LOGGER.d("removeAdEventListener");
        listeners.remove(listener);
    }
}
