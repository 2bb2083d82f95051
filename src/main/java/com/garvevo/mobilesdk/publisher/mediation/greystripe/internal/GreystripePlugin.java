/*
 * Builds the Greystripe ad view for a placement. It checks that a Greystripe configuration and
 * application ID exist, initializes GSSDK with that ID, then creates a banner view for INLINE
 * placements or an interstitial view for INTERSTITIAL ones, both using the device's network
 * monitor for reporting.
 */
package com.garvevo.mobilesdk.publisher.mediation.greystripe.internal;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.greystripe.android.sdk.GSSDK;

public class GreystripePlugin extends MediationPlugin {

	public GreystripePlugin(final AdViewFactory adViewFactory) {
		super(adViewFactory);
	}

	@Override
	public AdView buildAdView(final Context context, final Ad ad,
			final BaseAdConfiguration baseAdConfiguration, final DeviceMonitors deviceMonitors,
			final Controller.Dimensions dimensions) throws AdViewFactoryException {

        GreystripeConfiguration greystripeConfiguration = baseAdConfiguration.getGreystripeConfiguration();

		// Both checks throw before GSSDK.initialize, so a missing configuration or ID never
		// initializes the SDK.
		if(greystripeConfiguration == null){
			throw new AdViewFactoryException("There is no Greystripe Configuration available.");
		}

        if(greystripeConfiguration.getApplicationId() == null){
            throw new AdViewFactoryException("There is no application id defined for the Greystripe ads.");
        }

		// Runs on every build, before the placement type is checked, so it happens even when no
		// view can be made.
		GSSDK.initialize(context, greystripeConfiguration.getApplicationId());

		AdView view = null;
		try {
			switch (baseAdConfiguration.getPlacementType()) {
			case INLINE:
				// The context must be an Activity; a failed cast is caught below and rethrown as
				// AdViewFactoryException.
				view = new GreystripeBannerView((Activity) context, baseAdConfiguration, ad,
						deviceMonitors.getNetworkMonitor());
				break;
			case INTERSTITIAL:
				view = new GreystripeInterstitialView((Activity) context, baseAdConfiguration, ad,
						deviceMonitors.getNetworkMonitor());
				break;
			default:
				throw new AdViewFactoryException(
						"Cannot create Greystripe view for the given configuration.");
			}
		} catch (Exception e) {
			// Wraps any failure from the switch, including the default branch's own
			// AdViewFactoryException, into a new AdViewFactoryException, so callers see those
			// failures only as that type.
			throw new AdViewFactoryException(e);
		}
		return view;
	}
}
