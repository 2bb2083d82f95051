/*
 * Acts as the ad container for mediation tests: it implements both the build callback and the view
 * callback, and turns each call into one word in `events`. Tests can then compare sequences such
 * as "[built, load]". `onAdViewBuilt` stores the view so the test can go on to load it, and
 * `waitFor` polls a condition while draining the main looper.
 */
package com.garvevo.mobilesdk.publisher.mediation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.adprovider.AdProvider;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays the ad container: records what the plugin and the view tell it, and holds views in the
 * activity's window while they load.
 */
class Recorder implements AdProvider.OnAdCallback, AdViewCallback {

	/**
	 * This list is copy-on-write because views may call back from threads other than the test's.
	 */
	final List<String> events = new CopyOnWriteArrayList<>();
	final Activity activity;
	/**
	 * This is null until `onAdViewBuilt` runs, so a failed or kept build leaves no view to load.
	 */
	AdView view;

	Recorder(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The loop runs at most 500 rounds of an idle plus a 20 ms sleep, which is about 10 s. The
	 * final assertion fails the test if the condition never held.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			// Partner callbacks posted to the main looper only run when it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	void waitFor(String event) throws InterruptedException {
		waitFor(() -> events.contains(event));
	}

	@Override public void onAdViewBuilt(AdView adView) { view = adView; events.add("built"); }
	@Override public void onAdViewFailed(AdViewFactoryException e) { events.add("failed"); }
	@Override public void onKeep(Ad ad) { events.add("keep"); }
	@Override public void adViewDidLoad(AdView adView) { events.add("load"); }
	@Override public void adViewDidFailLoading(AdView adView, Exception e) { events.add("fail"); }
	@Override public void adViewDidExpand(AdView adView) { events.add("expand"); }
	@Override public void adViewDidClose(AdView adView) { events.add("close"); }
	@Override public void onInterstitialDismiss(AdView adView) { events.add("dismiss"); }

	@Override
	public void addViewToDummyLayout(AdView adView) {
		// Views are attached to the activity's content at 320 by 50 px while they load.
		activity.addContentView((View) adView, new ViewGroup.LayoutParams(320, 50));
	}

	/**
	 * This casts `getParent()` without a check, so it expects the view to be attached, as
	 * `addViewToDummyLayout` leaves it.
	 */
	@Override
	public void removeViewFromDummyLayout(AdView adView) {
		((ViewGroup) ((View) adView).getParent()).removeView((View) adView);
	}
}
