/*
 * Checks that `VideoEventReporter` sends one request per tracking URL and sends them in order to a
 * single local host.
 */
package com.garvevo.mobilesdk.publisher.vast.controller;

import static org.junit.Assert.assertEquals;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoEventReporterTest {

	@Test
	public void pingsEachUrlOnceAndEveryPingToOneHostArrives() throws Exception {
		LocalHttpServer server = new LocalHttpServer();
		try {
			VideoEventReporter reporter = new VideoEventReporter();
			for (int i = 0; i < 5; i++) {
				server.answer("/t" + i, "pixel");
				reporter.reportEvent(server.url("/t" + i), "event" + i);
				// Reporting the same URL again under another event name sends nothing, so 5 URLs
				// give exactly 5 requests, in the order they were reported.
				reporter.reportEvent(server.url("/t" + i), "again");
			}
			assertEquals(5, server.requests.size());
			for (int i = 0; i < 5; i++) {
				assertEquals("/t" + i, server.requests.get(i).uri().getPath());
			}
		} finally {
			server.stop();
		}
	}
}
