package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * The partner networks an ad can be mediated to. A partner with keep enabled keeps its displayed
 * view for its next ad: its views request or refresh their own ads, while the Greystripe and
 * Vdopia banners ignore refresh.
 */
public enum MediationPartnerId {
	ADMOB("admob", true),
	GREYSTRIPE("greystripe", false),
	MILLENNIAL("millennial", true),
	RUBICON("rubicon", true),
	VDOPIA("vdopia", false);

	private final String partnerName;
	private final boolean keepEnabled;

	MediationPartnerId(String partnerName, boolean keepEnabled) {
		this.partnerName = partnerName;
		this.keepEnabled = keepEnabled;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public boolean isKeepEnabled() {
		return keepEnabled;
	}
}
