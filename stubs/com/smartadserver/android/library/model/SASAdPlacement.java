/*
 * Stand-in for the com.smartadserver ad SDK's ad placement, an ad
 * service that is not rebuilt: the site, page, format and keyword targeting of an ad request.
 */
package com.smartadserver.android.library.model;

public class SASAdPlacement {

	private final long siteId;
	private final String pageId;
	private final long formatId;
	private final String keywordTargeting;

	public SASAdPlacement(long siteId, String pageId, long formatId, String keywordTargeting) {
		this.siteId = siteId;
		this.pageId = pageId;
		this.formatId = formatId;
		this.keywordTargeting = keywordTargeting;
	}

	@Override
	public String toString() {
		return "SASAdPlacement[" + siteId + "/" + pageId + "/" + formatId + " " + keywordTargeting + "]";
	}
}
