/*
 * Checks how built mediation views behave once they have loaded: Greystripe click gating, refresh
 * and removal for Millennial and Rubicon, interstitials with nothing to show, Vdopia reloads and
 * the Vdopia kernel's listener fan-out, and `ActivityFinishReporter`. `start` builds a view
 * through `MediationPluginsTest`'s helpers and begins its load, and `load` also waits for the
 * "load" event. `field` reads a view's private members by reflection so a test can call a partner
 * listener directly. Static reports and the Vdopia kernel are reset around each test, as in the
 * plugin test.
 */
package com.garvevo.mobilesdk.publisher.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.vdopia.internal.VdopiaKernel;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.millennialmedia.android.MMAdView;
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediationViewsTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MediationReporter.REPORTS.clear();
	}

	@After
	public void tearDown() {
		if (VdopiaKernel.isInitialized()) {
			VdopiaKernel.destroy();
		}
	}

	/** Builds the partner's view as the container would, sets the recorder on it and starts its load. */
	private Recorder start(MediationPartnerId partner, PlacementType placement, String deliveryId) {
		Recorder recorder = new Recorder(activity);
		GarvevoAdConfiguration configuration = MediationPluginsTest.configuration(placement, false);
		// A null previous display status means the build never answers keep, so the recorder
		// always holds a freshly built view here.
		MediationPluginsTest.plugin(partner, new AdViewFactory()).build(recorder, activity,
				new Ad(partner, deliveryId, null, 30), configuration, new DeviceMonitors(activity), null, null);
		// The callback is set before `loadContent` so the load result reaches this recorder.
		recorder.view.setAdViewCallback(recorder);
		recorder.view.loadContent(0);
		return recorder;
	}

	private Recorder load(MediationPartnerId partner, PlacementType placement, String deliveryId) throws Exception {
		Recorder recorder = start(partner, placement, deliveryId);
		recorder.waitFor("load");
		return recorder;
	}

	private static Object field(Object owner, String name) throws Exception {
		// `getDeclaredField` looks only at the view's concrete class and not its superclasses. A
		// field declared higher up throws `NoSuchFieldException`.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void greystripeBannerIgnoresTapsWhileClickingIsDisabled() throws Exception {
		Recorder recorder = load(MediationPartnerId.GREYSTRIPE, PlacementType.INLINE, "g");
		View banner = ((ViewGroup) recorder.view).getChildAt(0);
		// This is a down event at (1, 1) with zero times and no meta state. The same event object
		// is dispatched twice below.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		recorder.view.setClickingEnabled(false);
		// While clicking is disabled, the banner reports the touch as consumed. Once it is
		// enabled, the same event is not consumed and the assertion expects false.
		assertTrue(banner.dispatchTouchEvent(down));
		recorder.view.setClickingEnabled(true);
		assertFalse(banner.dispatchTouchEvent(down));
	}

	/** Loads the partner's banner, refreshes it with a second ad and waits for that ad's view report. */
	private Recorder loadAndRefresh(MediationPartnerId partner) throws Exception {
		String name = partner.getPartnerName();
		// The delivery ids are the partner name followed by 1 and then 2, so the two ads' reports
		// can be told apart.
		Recorder recorder = load(partner, PlacementType.INLINE, name + "1");
		recorder.view.refresh(new Ad(partner, name + "2", null, 30));
		// The view report for the second ad can arrive after its load callback, so the test polls
		// the reports rather than the events.
		Recorder.waitFor(() -> MediationReporter.REPORTS.contains(name + " view " + name + "2"));
		// A refresh brings a second load to the same recorder without a second built.
		assertEquals("[built, load, load]", recorder.events.toString());
		return recorder;
	}

	@Test
	public void refreshReportsTheNewAdAndARemovedRubiconViewRequestsNoMore() throws Exception {
		loadAndRefresh(MediationPartnerId.MILLENNIAL);
		Recorder recorder = loadAndRefresh(MediationPartnerId.RUBICON);
		// Once the Rubicon view is removed, a refresh fails instead of loading, and an error
		// report names the new delivery id.
		recorder.view.onRemovedFromAdContainer();
		recorder.view.refresh(new Ad(MediationPartnerId.RUBICON, "r3", null, 30));
		assertEquals("[built, load, load, fail]", recorder.events.toString());
		assertTrue(MediationReporter.REPORTS.contains("rubicon error r3"));

		// This view is built but never loaded. Removing it only has to complete without throwing.
		Recorder unloaded = new Recorder(activity);
		MediationPluginsTest.plugin(MediationPartnerId.RUBICON, new AdViewFactory()).build(unloaded, activity,
				new Ad(MediationPartnerId.RUBICON, "r4", null, 30), MediationPluginsTest.configuration(PlacementType.INLINE, false),
				new DeviceMonitors(activity), null, null);
		unloaded.view.onRemovedFromAdContainer();
	}

	@Test
	public void interstitialsWithNoAdToShowTellTheContainer() throws Exception {
		// The Millennial listener is fetched by reflection and told the ad failed, which the view
		// must pass on as fail.
		Recorder millennial = start(MediationPartnerId.MILLENNIAL, PlacementType.INTERSTITIAL, "m");
		((MMAdView.MMAdListener) field(millennial.view, "mmAdListener")).MMAdFailed((MMAdView) field(millennial.view, "mmAdView"));
		assertEquals("[built, fail]", millennial.events.toString());
		// Vdopia's no-in-app event on the interstitial object must likewise become fail.
		Recorder vdopia = start(MediationPartnerId.VDOPIA, PlacementType.INTERSTITIAL, "v");
		((VDO.AdEventListener) field(vdopia.view, "adEventListener")).noInApp((VDOAdObject) field(vdopia.view, "interstitial"));
		assertEquals("[built, fail]", vdopia.events.toString());
	}

	@Test
	public void vdopiaBannerLoadedAgainHoldsOnlyTheNewBanner() throws Exception {
		Recorder recorder = load(MediationPartnerId.VDOPIA, PlacementType.INLINE, "v");
		// Loading an already loaded Vdopia banner gives a third event, and the view then holds a
		// single child, so the old banner is gone.
		recorder.view.loadContent(0);
		Recorder.waitFor(() -> recorder.events.size() == 3);
		assertEquals("[built, load, load]", recorder.events.toString());
		assertEquals(1, ((ViewGroup) recorder.view).getChildCount());
	}

	@Test
	public void vdopiaKernelFansPartnerEventsOutToTheViewsAndListeners() throws Exception {
		Recorder banner = load(MediationPartnerId.VDOPIA, PlacementType.INLINE, "v1");
		List<String> heard = new CopyOnWriteArrayList<>();
		// A dynamic proxy records each listener method by name.
		VDO.AdEventListener listener = (VDO.AdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {VDO.AdEventListener.class}, (proxy, method, args) -> {
					// The `Object` methods are answered here so the kernel can store and remove
					// the proxy by identity. Returning null from `hashCode` would throw a
					// `NullPointerException` when unboxed to `int`.
					switch (method.getName()) {
						case "equals": return proxy == args[0];
						case "hashCode": return System.identityHashCode(proxy);
						case "toString": return "listener";
						default: heard.add(method.getName()); return null;
					}
				});
		VdopiaKernel.getInstance().registerAdEventListener(listener);
		VDOBannerView partnerBanner = (VDOBannerView) ((ViewGroup) banner.view).getChildAt(0);
		// A click on the partner banner is expected to give expand and then close on the view, and
		// tap started and tap ended on every registered listener.
		partnerBanner.performClick();
		banner.waitFor("close");
		assertEquals("[built, load, expand, close]", banner.events.toString());
		assertEquals("[bannerTapStarted, bannerTapEnded]", heard.toString());

		// After removal, the interstitial's events must not reach the listener, so `heard` stays
		// at 2. The impression for "v2" must be reported exactly once.
		VdopiaKernel.getInstance().removeAdEventListener(listener);
		Recorder interstitial = load(MediationPartnerId.VDOPIA, PlacementType.INTERSTITIAL, "v2");
		interstitial.view.dismiss();
		assertEquals("[built, load, dismiss]", interstitial.events.toString());
		assertEquals(1, Collections.frequency(MediationReporter.REPORTS, "vdopia impression v2"));
		assertEquals(2, heard.size());
	}

	@Test
	public void activityFinishReporterTellsWhenTheWatchedActivityLeavesTheTop() throws Exception {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// `listenForFinish` is expected to watch the top task. It must stay silent while "Watched"
		// is on top, which 1.2 s of sleep checks, and fire within 3 s once another activity
		// replaces it.
		setTopActivity(manager, "Watched");
		CountDownLatch finished = new CountDownLatch(1);
		new ActivityFinishReporter(activity).listenForFinish("Watched", finished::countDown);
		Thread.sleep(1200);
		assertEquals(1, finished.getCount());
		setTopActivity(manager, "Other");
		assertTrue(finished.await(3, TimeUnit.SECONDS));
	}

	private static void setTopActivity(ActivityManager manager, String className) {
		// The shadowed manager will report one running task whose top activity has the given class
		// name.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("pkg", className);
		shadowOf(manager).setTasks(Collections.singletonList(task));
	}
}
