/*
 * Stand-in for the ad server's request-URL format, which is not in this project. It builds a
 * video ad URL on the configured server, http://<domain>/video, with the request's arguments as
 * query parameters, so a caller can point it at any server, a local one included.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net;

import android.net.Uri;

import com.garvevo.mobilesdk.commons.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;

public class AdRequestURLFactory {

	private static final String OVERLAY = "OVERLAY";

	public String createLinearVideoAdURL(BaseVideoConfiguration configuration, DeviceInformationProvider deviceInformation,
			AdType adType, Boolean flashPlayerReady, int vastModelBitMask) {
		return videoAdURL(configuration, deviceInformation, adType.name(), flashPlayerReady)
				.appendQueryParameter("mask", String.valueOf(vastModelBitMask)).build().toString();
	}

	public String createNonLinearVideoAdURL(BaseVideoConfiguration configuration, DeviceInformationProvider deviceInformation,
			Boolean flashPlayerReady) {
		return videoAdURL(configuration, deviceInformation, OVERLAY, flashPlayerReady).build().toString();
	}

	private Uri.Builder videoAdURL(BaseVideoConfiguration configuration, DeviceInformationProvider deviceInformation,
			String type, Boolean flashPlayerReady) {
		return new Uri.Builder().scheme("http").encodedAuthority(configuration.getDomain()).path("video")
				.appendQueryParameter("type", type)
				.appendQueryParameter("flash", String.valueOf(flashPlayerReady))
				.appendQueryParameter("network", deviceInformation.getNetworkType())
				.appendQueryParameter("screen", deviceInformation.getScreenWidth() + "x" + deviceInformation.getScreenHeight());
	}
}
