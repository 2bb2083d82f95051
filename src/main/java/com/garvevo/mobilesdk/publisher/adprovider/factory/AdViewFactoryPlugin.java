/*
 * Turns an ad into a view through a subclass's buildAdView and reports the result to an AdProvider
 * callback. A successful build is recorded as the last ad of the shared AdViewFactory before the
 * callback runs. A failure goes to onAdViewFailed and leaves the recorded last ad unchanged.
 */
package com.garvevo.mobilesdk.publisher.adprovider.factory;

import android.content.Context;

import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.AdProvider;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * Builds the ad view for one kind of ad and hands it, or the failure, to the callback.
 */
public abstract class AdViewFactoryPlugin {

	private final AdViewFactory factory;

	public AdViewFactoryPlugin(AdViewFactory factory) {
		this.factory = factory;
	}

	public AdViewFactory getFactory() {
		return factory;
	}

	/**
	 * A built view makes the ad the factory's last ad.
	 */
	public void build(AdProvider.OnAdCallback onAdCallback, Context context, Ad ad,
			BaseAdConfiguration adConfig, DeviceMonitors deviceMonitors,
			Controller.Dimensions dimensions, PreviousAdDisplayStatus previousAdDisplayStatus) {
		AdView adView;
		try {
			adView = buildAdView(context, ad, adConfig, deviceMonitors, dimensions);
		} catch (AdViewFactoryException e) {
			onAdCallback.onAdViewFailed(e);
			return;
		}
		// Recorded before onAdViewBuilt, so the callback already sees this ad through
		// getFactory().getLastAd().
		factory.setLastAd(ad);
		onAdCallback.onAdViewBuilt(adView);
	}

	/**
	 * Only an AdViewFactoryException is turned into onAdViewFailed; any other exception escapes
	 * build with no callback at all.
	 */
	protected abstract AdView buildAdView(Context context, Ad ad, BaseAdConfiguration adConfig,
			DeviceMonitors deviceMonitors, Controller.Dimensions dimensions)
			throws AdViewFactoryException;
}
