/*
 * Mediation plugin that builds the Millennial view matching the placement type. buildAdView first
 * checks that the Millennial configuration, its apid and its ad type are present, then creates an
 * inline MillennialAdView or a MillennialInterstitialView; the context must be an Activity because
 * both views require one.
 */
package com.garvevo.mobilesdk.publisher.mediation.millennial.internal;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

public class MillennialPlugin extends MediationPlugin {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(MillennialPlugin.class);

    public MillennialPlugin(AdViewFactory adViewFactory) {
        super(adViewFactory);
    }

    @Override
    public AdView buildAdView(Context context,
                              Ad mediationConfig,
                              BaseAdConfiguration adConfiguration,
                              DeviceMonitors deviceMonitors,
                              Controller.Dimensions maxSize) throws AdViewFactoryException {
        AdView adView;

        MillennialConfiguration millennialConfiguration = adConfiguration.getMillennialConfiguration();
        // Each missing setting is logged and thrown as AdViewFactoryException; the ad type is
        // required here even for interstitials, which ignore it.
        if (millennialConfiguration == null) {
            LOGGER.e("Can't create Millenial Ad: there is no configuration for Millenial Ads.");
            throw new AdViewFactoryException("There is no Millenial Configuration available.");
        } else if (millennialConfiguration.getApid() == null) {
            LOGGER.e("Can't create Millenial Ad: There is no APID provided for the Millenial ad configuration.");
            throw new AdViewFactoryException("There is no APID provided for the Millenial ad configuration.");
        } else if (millennialConfiguration.getAdType() == null) {
            LOGGER.e("Can't create Millenial Ad: There is no AdType provided for the Millenial ad configuration.");
            throw new AdViewFactoryException("There is no AdType provided for the Millenial ad configuration.");
        }

        // Any exception in this block, such as ClassCastException for a non-Activity context,
        // NullPointerException from a null placement type, or the default branch's own
        // AdViewFactoryException, is rethrown wrapped in a new AdViewFactoryException.
        try {
            switch (adConfiguration.getPlacementType()) {
                case INLINE:
                    adView = new MillennialAdView((Activity) context, adConfiguration, mediationConfig,
                            deviceMonitors.getNetworkMonitor());
                    break;
                case INTERSTITIAL:
                    adView = new MillennialInterstitialView((Activity) context, adConfiguration, mediationConfig,
                            deviceMonitors.getNetworkMonitor());
                    break;
                default:
                    throw new AdViewFactoryException("Cannot create Millenial view for the given configuration.");
            }
        } catch (Exception e) {
            throw new AdViewFactoryException(e);
        }

        return adView;
    }
}
