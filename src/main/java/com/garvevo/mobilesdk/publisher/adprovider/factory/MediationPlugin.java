/*
 * Decides whether a mediated ad needs a new view or can keep the one already shown. build compares
 * the incoming ad with the factory's last ad. It then either hands off to the parent plugin's
 * build or reports onKeep. Creating the view is left to subclasses through buildAdView.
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

public abstract class MediationPlugin extends AdViewFactoryPlugin {

    public MediationPlugin(AdViewFactory adFactory) {
        super(adFactory);
    }

    @Override
    public void build(
            AdProvider.OnAdCallback onAdCallback,
            Context context,
            Ad ad,
            BaseAdConfiguration adConfig,
            DeviceMonitors deviceMonitors,
            Controller.Dimensions dimensions,
            PreviousAdDisplayStatus previousAdDisplayStatus
    ) {
        Ad lastAd = getFactory().getLastAd();
        // The ad is kept only when four things hold: a last ad exists, both share the same
        // mediation partner id, that partner allows keeping, and the previous display succeeded.
        // For example, the same partner after a failed display is built again.
        if (lastAd == null ||
                !(ad.getMediationPartnerId().equals(lastAd.getMediationPartnerId()) &&
                        ad.getMediationPartnerId().isKeepEnabled() &&
                        PreviousAdDisplayStatus.DISPLAY_SUCCESS.equals(previousAdDisplayStatus))) {

            super.build(
                    onAdCallback,
                    context,
                    ad,
                    adConfig,
                    deviceMonitors,
                    dimensions,
                    previousAdDisplayStatus
            );
        } else {
            onAdCallback.onKeep(ad);
        }

    }

    @Override
    protected abstract AdView buildAdView(
            Context context,
            Ad ad,
            BaseAdConfiguration adConfig,
            DeviceMonitors deviceMonitors,
            Controller.Dimensions dimensions)
            throws AdViewFactoryException;

}
