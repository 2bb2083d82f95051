/*
 * Adds the ad server coordinates of one placement to the shared configuration. The application
 * name is fixed at construction; the domain, alias, network and subnetwork ids and the image
 * banner resize switch are all set after creation.
 */
package com.garvevo.mobilesdk.publisher.configuration;

/**
 * The configuration of one ad placement on the ad server: its domain, network, subnetwork and
 * alias.
 */
public class GarvevoAdConfiguration extends BaseAdConfiguration {

	private final String applicationName;
	private String domain;
	private String alias;
	/**
	 * Network and subnetwork ids stay 0 until set.
	 */
	private int networkId;
	private int subnetworkId;
	/**
	 * Resize is on by default; enableImageBannerResize(false) turns it off.
	 */
	private boolean imageBannerResizeEnabled = true;

	public GarvevoAdConfiguration(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getNetworkId() {
		return networkId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public int getSubnetworkId() {
		return subnetworkId;
	}

	public void setSubnetworkId(int subnetworkId) {
		this.subnetworkId = subnetworkId;
	}

	public boolean isImageBannerResizeEnabled() {
		return imageBannerResizeEnabled;
	}

	public void enableImageBannerResize(boolean enabled) {
		this.imageBannerResizeEnabled = enabled;
	}
}
