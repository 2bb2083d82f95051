package com.garvevo.mobilesdk.publisher.vast;

/**
 * What a video ad request is configured with: the ad server to ask.
 */
public class BaseVideoConfiguration {

	private String domain;

	/**
	 * @return the ad server's host, with a port if it is not the scheme's default
	 */
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
