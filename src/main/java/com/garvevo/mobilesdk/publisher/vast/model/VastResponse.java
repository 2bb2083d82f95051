package com.garvevo.mobilesdk.publisher.vast.model;

import java.util.List;

/**
 * A parsed VAST document: its ads, in document order.
 */
public class VastResponse {

	private final List<Ad> ads;

	public VastResponse(List<Ad> ads) {
		this.ads = ads;
	}

	public List<Ad> getAds() {
		return ads;
	}
}
