/*
 * Builds a RubiconAdView for a mediated ad, and throws AdViewFactoryException when no Rubicon
 * configuration is present or the placement is not inline.
 */
package com.garvevo.mobilesdk.publisher.mediation.rubicon.internal;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

public class RubiconPlugin extends MediationPlugin {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(RubiconPlugin.class);

    public RubiconPlugin(AdViewFactory factory) {
        super(factory);
    }

    @Override
    public AdView buildAdView(Context context, Ad ad, BaseAdConfiguration configuration, DeviceMonitors monitors,
                              Controller.Dimensions dimensions) throws AdViewFactoryException {
        if (configuration.getRubiconConfiguration() == null) {
            LOGGER.e("Can't create Rubicon Ad: there is no configuration for Rubicon Ads.");
            throw new AdViewFactoryException("There is no Rubicon Configuration available.");
        }
        // Only inline placements are supported by the Rubicon SDK.
        if (!configuration.getPlacementType().equals(PlacementType.INLINE)) {
            throw new AdViewFactoryException("The Rubicon SDK does not provide support for interstitial ads.");
        }
        // The context must be an Activity. A failed cast or any error from the view's constructor
        // is rethrown wrapped in AdViewFactoryException, so callers only see that one exception
        // type.
        try {
            return new RubiconAdView((Activity) context, configuration, ad, monitors.getNetworkMonitor());
        } catch (Exception e) {
            throw new AdViewFactoryException(e);
        }
    }
}
