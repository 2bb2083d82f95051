package com.garvevo.mobilesdk.publisher.vast.controller;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequesterException;

import org.apache.http.util.EntityUtils;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * This class is used to report video events to their tracking URLs. Method <i>reportEvent(url, eventName)</i>
 * takes care not to report same event (url) twice
 * 
 */
public class VideoEventReporter {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(VideoEventReporter.class);

	private Set<String> reportedLinks = new HashSet<String>();

	public void reportEvent(String link, String eventName) {
		// A link is marked as reported before the request is made, so a failed request is never
		// retried. The same URL under a different event name is also reported only once.
		if (!reportedLinks.contains(link)) {
			reportedLinks.add(link);
			try {
				launchHttpGetRequest(link);
				LOGGER.d(eventName + " reported successfully at URL: " + link);
			} catch (Exception e) {
				LOGGER.e(eventName + " reporting failed.", e);
			}
		}
	}

	void launchHttpGetRequest(String link) throws HttpRequesterException {
		// Performs a blocking HTTP GET on the caller's thread. Reading the body hands the
		// connection back to the shared pool.
		EntityUtils.consumeQuietly(new HttpRequester().performHttpGet(link, null).getEntity());

	}

}
