/*
 * Builds a `NonLinearOverlay` over a 640 by 360 video from the test VAST document served by a
 * `LocalHttpServer`, and records each callback into `events`. Timed behaviour such as tracking
 * events and the close button is driven by advancing the main looper's clock. One test serves a
 * PNG and checks the image, its layout, pausing and clicks. The other uses a GIF, which the
 * overlay writes into an HTML page for a web view.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.LocalHttpServer;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVastModelProviderTest;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.request.VastRequester;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NonLinearOverlayTest {

	private final LocalHttpServer server = new LocalHttpServer();
	/**
	 * The activity is built in a field initializer, and the constructor makes `videoLayout` its
	 * content, so overlays added to that layout are attached to a window.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final RelativeLayout videoLayout = new RelativeLayout(activity);
	private final List<String> events = new ArrayList<String>();

	public NonLinearOverlayTest() throws Exception {
		activity.setContentView(videoLayout);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** An overlay over a 640x360 video, from the test VAST document with its resource of the given type. */
	private NonLinearOverlay overlay(String creativeType) throws Exception {
		server.answer("/video", GarvevoVastModelProviderTest.vast(server.host(), creativeType));
		Controller.Dimensions video = new Controller.Dimensions();
		video.width = 640;
		video.height = 360;
		NonLinearOverlay overlay = new NonLinearOverlay(activity,
				new VastRequester().getVastResponse(server.url("/video")).getAds().get(0), video, new BaseVideoConfiguration());
		overlay.setNonLinearOverlayCallback(new NonLinearOverlayCallback() {

			public void onTrackingEvent(TrackingEventType event, NonLinearOverlay o) {
				events.add(event.name());
			}

			public void onClose(NonLinearOverlay o) {
				events.add("onClose");
			}

			public void onFailed(NonLinearOverlay o) {
				events.add("onFailed");
			}

			public void onExternalBrowserLaunched(NonLinearOverlay o) {
				events.add("onExternalBrowserLaunched");
			}
		});
		// The overlay is attached before the test drives it, so it has a parent for its layout
		// parameters.
		videoLayout.addView(overlay);
		return overlay;
	}

	private static void idleFor(long millis) {
		// `idleFor` advances the looper's clock, so delayed tasks due within that time run without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void showsTheImageOverTheVideoAndTracksItsTime() throws Exception {
		// The PNG is served from a 25 by 25 test bitmap.
		server.answer("/overlay.png", getClass().getResourceAsStream("/garvevo_bitmaps/fullscreen_exit_25x25.png").readAllBytes());
		NonLinearOverlay overlay = overlay("image/png");
		// The image arrives asynchronously, so the test waits until both the image and the close
		// button are children, for up to about 10 s.
		for (int i = 0; i < 500 && overlay.getChildCount() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
		// The overlay is expected to be 300 by 50, aligned to the top with a 36 px top margin, and
		// to show its image 300 px wide.
		assertEquals(300, params.width);
		assertEquals(50, params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(36, params.topMargin);
		ImageView image = (ImageView) overlay.getChildAt(0);
		assertEquals(300, image.getDrawable().getIntrinsicWidth());
		View closeButton = overlay.getChildAt(1);
		// The close button starts out invisible.
		assertEquals(View.INVISIBLE, closeButton.getVisibility());

		// While paused, 5 s go by without the button appearing, so the overlay's timer does not
		// run during a pause. One more second after resuming shows it.
		overlay.pause();
		idleFor(5000);
		assertEquals(View.INVISIBLE, closeButton.getVisibility());
		overlay.resume();
		idleFor(1000);
		assertEquals(View.VISIBLE, closeButton.getVisibility());
		// The click launches the external browser. The expected list shows the quartile tracking
		// going on after it, and the overlay closing itself after complete.
		image.performClick();
		idleFor(3000);
		assertEquals(Arrays.asList("creativeView", "start", "firstQuartile", "onExternalBrowserLaunched", "midpoint",
				"thirdQuartile", "complete", "onClose"), events);
	}

	@Test
	public void showsTheGifPageAndClosesOnTheButton() throws Exception {
		NonLinearOverlay overlay = overlay("image/gif");
		shadowOf(Looper.getMainLooper()).idle();
		// The page is expected under the cache directory at `garvevo_html/ad_<overlay hash
		// code>.html`.
		File page = new File(activity.getCacheDir(), "garvevo_html/ad_" + overlay.hashCode() + ".html");
		String host = "http://" + server.host();
		// The link's query keeps its ampersand escaped as "&amp;" inside the page.
		assertTrue(new String(Files.readAllBytes(page.toPath())).contains(
				"<a href=\"" + host + "/landing?a=1&amp;b=2\"><img src=\"" + host + "/overlay.png\"/></a>"));

		// What the web view reports once the page is loaded, then on a click.
		WebView webView = new WebView(activity);
		// The overlay's web view client is called directly with a fresh web view. The assertion
		// after it shows that the finished page puts that view into the overlay as its first
		// child, and the click on the landing URL counts as an external browser launch.
		overlay.webViewClient.onPageFinished(webView, "file://" + page.getPath());
		overlay.webViewClient.shouldOverrideUrlLoading(webView, host + "/landing");
		assertEquals(webView, overlay.getChildAt(0));
		idleFor(1500);
		// Child 1 is the close button. Clicking it and then stopping the overlay gives the last
		// three expected events, ending with a second onClose.
		overlay.getChildAt(1).performClick();
		overlay.stop();
		idleFor(5000);
		assertEquals(Arrays.asList("creativeView", "start", "onExternalBrowserLaunched", "firstQuartile", "onClose",
				"close", "onClose"), events);
	}
}
