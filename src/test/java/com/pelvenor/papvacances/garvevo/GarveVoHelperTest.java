/*
 * Checks that GarveVoHelper gives each placement a configuration with its own alias and the same
 * domain, network id and subnetwork id. It also checks that the list banner's callback hides the
 * banner on failure and shows it only once its animation has started. The anonymous view
 * subclasses override setAdConfiguration to record each configuration in call order instead of
 * applying it. The banner is added to the activity's content before the callback runs, so that it
 * is attached to the window when its animation is started.
 */
package com.pelvenor.papvacances.garvevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** GarveVoHelper configures each placement; the list banner's callback hides or animates it in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarveVoHelperTest {

	@Test
	public void helperConfiguresPlacementsAndCallbackHidesOrAnimatesTheBanner() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<GarvevoAdConfiguration> given = new ArrayList<>();
		GarvevoBannerView banner = new GarvevoBannerView(activity) {
			@Override
			public void setAdConfiguration(GarvevoAdConfiguration configuration) {
				given.add(configuration);
			}
		};
		GarveVoHelper.getInstance().configureGarveVoBannerView(banner, GarveVoHelper.GARVEVO_ALIAS_BANNER_LIST);
		GarveVoHelper.getInstance().configureGarveVoInterstitialView(new GarvevoInterstitialView(activity) {
			@Override
			public void setAdConfiguration(GarvevoAdConfiguration configuration) {
				given.add(configuration);
			}
		}, GarveVoHelper.GARVEVO_ALIAS_SPLASH);
		// The aliases come in the order of the two configure calls, banner first.
		assertEquals(List.of("papvacances_app_mob_android_resultat_top_5", "papvacances_app_mob_android_splash_top_5"),
				given.stream().map(GarvevoAdConfiguration::getAlias).toList());
		for (GarvevoAdConfiguration c : given) {
			assertEquals("a.garvevo.de", c.getDomain());
			assertEquals(1521, c.getNetworkId());
			assertEquals(1, c.getSubnetworkId());
		}

		// The banner has to be attached to the activity's window so its animation can run on the
		// main looper.
		FrameLayout slot = new FrameLayout(activity);
		slot.addView(banner);
		activity.setContentView(slot);
		AdsListGarveVoBannerCallbackImpl callback = new AdsListGarveVoBannerCallbackImpl(banner, new AlphaAnimation(0, 1));
		callback.onAdFailure();
		assertEquals(View.GONE, banner.getVisibility());
		callback.onAdSuccess();
		// onAdSuccess does not show the banner at once; it stays GONE until the animation starts.
		assertEquals("shown once the animation starts", View.GONE, banner.getVisibility());
		// Advancing the main looper by 100 ms lets the AlphaAnimation start, and the callback then
		// makes the banner VISIBLE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
