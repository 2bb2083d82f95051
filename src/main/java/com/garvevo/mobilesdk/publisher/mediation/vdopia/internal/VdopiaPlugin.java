/*
 * Builds Vdopia ad views for the mediation layer, choosing a banner view for inline placements and
 * an interstitial view for interstitial placements. A missing Vdopia configuration is rejected
 * before any view is created. Any failure while building, including a context that is not an
 * Activity, surfaces as AdViewFactoryException.
 */
package com.garvevo.mobilesdk.publisher.mediation.vdopia.internal;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * Concrete implementation of the MediationPlugin class
 */
public class VdopiaPlugin extends MediationPlugin {

    private static final SDKLogger LOGGER =
            SDKLogger.getInstance(VdopiaPlugin.class);

    public VdopiaPlugin(AdViewFactory adViewFactory) {
        super(adViewFactory);
    }

    @Override public AdView buildAdView(
            Context context,
            Ad mediationConfig,
            BaseAdConfiguration adConfiguration,
            DeviceMonitors deviceMonitors,
            Controller.Dimensions container)
            throws AdViewFactoryException {

        // This check sits outside the try, so its exception reaches the caller as is instead of
        // being wrapped.
        if (adConfiguration.getVdopiaConfiguration() == null) {
            LOGGER.e("Can't create Vdopia Ad: "
                    + "there is no configuration for Vdopia Ads.");
            throw new AdViewFactoryException(
                    "There is no Vdopia Configuration available."
            );
        }

        try {
            switch (adConfiguration.getPlacementType()) {
                case INLINE:
                    // The interstitial view posts its work through Activity.runOnUiThread. A
                    // context that is not an Activity makes this cast throw ClassCastException,
                    // which the catch below wraps.
                    return new VdopiaBannerAd(
                            (Activity) context,
                            adConfiguration,
                            mediationConfig,
                            deviceMonitors.getNetworkMonitor()
                    );
                case INTERSTITIAL:
                    return new VdopiaInterstitialAd(
                            (Activity) context,
                            adConfiguration,
                            mediationConfig,
                            deviceMonitors.getNetworkMonitor()
                    );
                // This exception is thrown inside the try, so the catch wraps it in a second
                // AdViewFactoryException.
                default:
                    throw new AdViewFactoryException(
                            "Cannot create Vdopia view for the given configuration."
                    );
            }
        } catch (Exception e) {
            throw new AdViewFactoryException(e);
        }
    }
}
