package com.garvevo.mobilesdk.publisher.adprovider.factory;

import com.garvevo.mobilesdk.publisher.model.internal.Ad;

/**
 * Shared by the plugins that build ad views; remembers the last ad a plugin built a view for.
 */
public class AdViewFactory {

	private Ad lastAd;

	public Ad getLastAd() {
		return lastAd;
	}

	void setLastAd(Ad lastAd) {
		this.lastAd = lastAd;
	}
}
