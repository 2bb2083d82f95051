/*
 * Stand-in for an OMID ad session (com.iab.omid.library.smartadserver): an id and the publisher of
 * its state; made sessions join the registry. Names as the callers write them.
 */
package com.iab.omid.library.smartadserver.adsession;

import com.iab.omid.library.smartadserver.publisher.AdSessionStatePublisher;

public class a {

	private final String adSessionId;
	private final AdSessionStatePublisher statePublisher = new AdSessionStatePublisher();

	public a(String adSessionId) {
		this.adSessionId = adSessionId;
		com.iab.omid.library.smartadserver.b.a.add(this);
	}

	public String getAdSessionId() {
		return adSessionId;
	}

	public AdSessionStatePublisher getAdSessionStatePublisher() {
		return statePublisher;
	}
}
