package com.garvevo.mobilesdk.publisher.model.internal;

import com.garvevo.mobilesdk.publisher.model.AdAnimation;

/**
 * An ad served for a placement: the partner it is mediated to, the delivery id its reports
 * carry, its entrance animation and its refresh interval in seconds.
 */
public class Ad {

	private final MediationPartnerId mediationPartnerId;
	private final String deliveryID;
	private final AdAnimation animation;
	private final Integer refreshInterval;

	public Ad(MediationPartnerId mediationPartnerId, String deliveryID, AdAnimation animation,
			Integer refreshInterval) {
		this.mediationPartnerId = mediationPartnerId;
		this.deliveryID = deliveryID;
		this.animation = animation;
		this.refreshInterval = refreshInterval;
	}

	public MediationPartnerId getMediationPartnerId() {
		return mediationPartnerId;
	}

	public String getDeliveryID() {
		return deliveryID;
	}

	public AdAnimation getAnimation() {
		return animation;
	}

	public Integer getRefreshInterval() {
		return refreshInterval;
	}
}
