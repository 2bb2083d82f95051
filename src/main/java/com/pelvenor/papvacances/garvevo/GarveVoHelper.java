/*
 * Lazily created singleton that builds a Garvevo ad configuration from fixed domain, network and
 * subnetwork values plus a placement alias, and applies it to banner or interstitial views. Both
 * configure methods delegate to getDefaultConfigurationWithAlias, so each call builds a new
 * configuration object.
 */
package com.pelvenor.papvacances.garvevo;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;

public class GarveVoHelper
{
	/**
	 * Placement aliases that callers pass as the alias argument to pick which ad slot is
	 * requested.
	 */
	public static final String	GARVEVO_ALIAS_BANNER_LIST		= "papvacances_app_mob_android_resultat_top_5";
	public static final String	GARVEVO_ALIAS_BANNER_PROMOTIONS	= "papvacances_app_mob_android_resultat_promo_top_5";
	public static final String	GARVEVO_ALIAS_SPLASH				= "papvacances_app_mob_android_splash_top_5";
	public static final String GARVEVO_HELPER_DOMAIN = "a.garvevo.de";
	public static final int GARVEVO_HELPER_NETWORK_ID = 1521;
	public static final int GARVEVO_HELPER_SUBNETWORK_ID = 1;
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	public static GarveVoHelper	instance;

	private GarveVoHelper() {}

	public static GarveVoHelper getInstance()
	{
		if (instance == null)
		{
			instance = new GarveVoHelper();
		}

		return instance;
	}

	public void configureGarveVoBannerView(GarvevoBannerView adView, String alias)
	{
		adView.setAdConfiguration(getDefaultConfigurationWithAlias(alias));
	}

	public void configureGarveVoInterstitialView(GarvevoInterstitialView adView, String alias)
	{
		adView.setAdConfiguration(getDefaultConfigurationWithAlias(alias));
	}

	public GarvevoAdConfiguration getDefaultConfigurationWithAlias(String alias)
	{
		// Sets the SDK logger's global level to V on every call, which affects all SDK logging in
		// the process and not only this configuration.
		SDKLogger.setLogLevel(SDKLogLevel.V);

		GarvevoAdConfiguration adConfig = new GarvevoAdConfiguration("Holiday Rentals");
		adConfig.setDomain(GARVEVO_HELPER_DOMAIN);
		adConfig.setAlias(alias);
		adConfig.setNetworkId(GARVEVO_HELPER_NETWORK_ID);
		adConfig.setSubnetworkId(GARVEVO_HELPER_SUBNETWORK_ID);
		// Image banner resizing is turned off for every configuration built here.
		adConfig.enableImageBannerResize(false);

		return adConfig;
	}
}
