/*
 * Runs `GarvevoVastModelProvider` against a `LocalHttpServer` and checks both the request it sends
 * for each placement flag and how it parses the answer. `fetch` points the configuration at the
 * server, starts the fetch with a mask, and waits up to 20 s on a queue that the callback fills
 * with the response or "error". A timeout returns null. `vast` loads the test document and fills
 * in its HOST and TYPE placeholders, and `NonLinearOverlayTest` reuses it.
 */
package com.garvevo.mobilesdk.publisher.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.LocalHttpServer;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GarvevoVastModelProviderTest {

	private final LocalHttpServer server = new LocalHttpServer();
	/**
	 * The callback may run on another thread, so results pass through a blocking queue.
	 */
	private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

	public GarvevoVastModelProviderTest() throws Exception {
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The test VAST document, its resources on the given host and of the given type. */
	public static String vast(String host, String creativeType) throws Exception {
		byte[] xml = GarvevoVastModelProviderTest.class.getResourceAsStream("/vast/nonlinear.xml").readAllBytes();
		return new String(xml, StandardCharsets.UTF_8).replace("HOST", host).replace("TYPE", creativeType);
	}

	private Object fetch(int mask) throws Exception {
		BaseVideoConfiguration configuration = new BaseVideoConfiguration();
		configuration.setDomain(server.host());
		new GarvevoVastModelProvider(RuntimeEnvironment.getApplication()).fetchVastModel(configuration, mask,
				new GarvevoVastModelProviderCallback() {

					@Override
					public void onVastModelProvided(VastResponse vastResponse) {
						results.add(vastResponse);
					}

					@Override
					public void onError() {
						results.add("error");
					}
				});
		// `poll` returns null after 20 s with nothing queued, which fails the casts and equality
		// checks that follow.
		return results.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void fetchesAndParsesTheAdOfEachFlag() throws Exception {
		server.answer("/video", vast(server.host(), "image/png"));
		String[] types = { "PRE_ROLL", "MID_ROLL", "POST_ROLL", "OVERLAY" };
		for (int i = 0; i < 4; i++) {
			// Masks 1, 2, 4 and 8 map to PRE_ROLL, MID_ROLL, POST_ROLL and OVERLAY. For example, i
			// = 2 sends type POST_ROLL with mask 4.
			VastResponse response = (VastResponse) fetch(1 << i);
			// Each fetch makes one request, so request i belongs to this round.
			Uri url = Uri.parse(server.requests.get(i).uri().toString());
			assertEquals(types[i], url.getQueryParameter("type"));
			// Overlay, the fourth flag, sends no mask parameter.
			assertEquals(i < 3 ? String.valueOf(1 << i) : null, url.getQueryParameter("mask"));

			// The document holds two ads. Only the first has an InLine, and its first creative is
			// a non-linear ad whose resource URL uses the host filled in above.
			assertEquals(2, response.getAds().size());
			assertNull(response.getAds().get(1).getInLine());
			NonLinearAds ads = (NonLinearAds) response.getAds().get(0).getInLine().getCreatives().get(0);
			StaticResource resource = (StaticResource) ads.getNonLinears().get(0).getResource();
			assertEquals("http://" + server.host() + "/overlay.png", resource.getUri());
		}
	}

	@Test
	public void noFlagOrABadDocumentIsAnError() throws Exception {
		// 16 sets none of the four flags, so the provider reports an error without sending any
		// request.
		assertEquals("error", fetch(16));
		assertEquals(0, server.requests.size());
		// An HTML page, a truncated VAST document and an empty body each must end in an error.
		for (String bad : new String[] { "<html><body/></html>", "<VAST><Ad>", "" }) {
			server.answer("/video", bad);
			assertEquals("error", fetch(8));
		}
		// The document is otherwise valid, but with the quoted "top" changed to "middle" the
		// provider must reject it.
		server.answer("/video", vast(server.host(), "image/png").replace("\"top\"", "\"middle\""));
		assertEquals("error", fetch(8));
	}
}
