/*
 * Builds the AdMob view for a mediated ad, choosing the interstitial or the inline banner from the
 * configuration's placement type. Before building, it requires an AdMob configuration with an ad
 * unit id, logging and throwing AdViewFactoryException when either is missing.
 */
package com.garvevo.mobilesdk.publisher.mediation.admob.internal;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

public class AdmobPlugin extends MediationPlugin {
		
        private static final SDKLogger LOGGER = SDKLogger.getInstance(AdmobPlugin.class);
	
	public AdmobPlugin(AdViewFactory adViewFactory) {
		super(adViewFactory);
	}
	
	@Override
	public AdView buildAdView(Context context, Ad ad, BaseAdConfiguration adConfig,
			DeviceMonitors deviceMonitors, Controller.Dimensions webviewSize) throws AdViewFactoryException {
		
		AdmobConfiguration admobConfig = adConfig.getAdmobConfiguration();
		if(admobConfig==null){
			LOGGER.e("Can't create Admob Ad: There is no Admob Configuration available.");
			throw new AdViewFactoryException("There is no Admob Configuration available.");
		}
		if(admobConfig.getAdUnitId()==null){
			LOGGER.e("Can't create Admob Ad: There is no ad-unit-id defined for Admob ads.");
			throw new AdViewFactoryException("There is no ad-unit-id defined for Admob ads.");
		}
		// Any failure while building becomes an AdViewFactoryException. This includes a context
		// that is not an Activity and the default-case exception, which gets wrapped a second
		// time.
		try{
			switch(adConfig.getPlacementType()){
				// Both views share the network monitor for their reporters and get the mediation
				// ad as their configuration.
				case INTERSTITIAL : return new AdmobInterstitialView((Activity) context, adConfig, ad, deviceMonitors.getNetworkMonitor());
				case INLINE : return new AdmobView((Activity) context, adConfig, ad, deviceMonitors.getNetworkMonitor());
				default : throw new AdViewFactoryException("Cannot create Admob view for the given configuration.");
			}
		}
		catch(Exception ex){
			throw new AdViewFactoryException(ex);
		}
	}
}
