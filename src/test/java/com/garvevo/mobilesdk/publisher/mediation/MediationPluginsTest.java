/*
 * Builds every mediation plugin against a placement that carries settings for all five partners,
 * and reads what each plugin reports. `configuration` assembles that placement, `plugin` maps a
 * partner id to its plugin, and `build` gives the plugin a fresh Recorder as its callback so the
 * test can read the events it records. `MediationReporter.REPORTS` and the `VdopiaKernel`
 * singleton are static, so `setUp` empties the list and `tearDown` destroys the kernel before the
 * next test. The tests cover loading or failing for each placement, build failures for missing
 * settings or a non-activity context, and when a view built for a displayed ad is kept.
 */
package com.garvevo.mobilesdk.publisher.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.admob.internal.AdmobPlugin;
import com.garvevo.mobilesdk.publisher.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.greystripe.internal.GreystripePlugin;
import com.garvevo.mobilesdk.publisher.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.millennial.internal.MillennialPlugin;
import com.garvevo.mobilesdk.publisher.mediation.rubicon.RubiconConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.rubicon.internal.RubiconPlugin;
import com.garvevo.mobilesdk.publisher.mediation.vdopia.VdopiaConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.vdopia.internal.VdopiaKernel;
import com.garvevo.mobilesdk.publisher.mediation.vdopia.internal.VdopiaPlugin;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.mobsmith.sdk.MBSAdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationPluginsTest {

	private Activity activity;
	private DeviceMonitors monitors;

	@Before
	public void setUp() {
		// `setup()` takes the activity through its start-up lifecycle. The Recorder adds loading
		// views to this activity's content, so it has to be running.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// One monitors object serves every build in a test, because `build` passes this field to
		// each plugin.
		monitors = new DeviceMonitors(activity);
		// The assertions check membership in this static list with `contains`, so entries left by
		// an earlier test could make them pass falsely.
		MediationReporter.REPORTS.clear();
	}

	@After
	public void tearDown() {
		// The kernel is static and outlives a test. It is destroyed only when something
		// initialized it.
		if (VdopiaKernel.isInitialized()) {
			VdopiaKernel.destroy();
		}
	}

	/** A placement configured for every partner, failing its loads when asked. */
	static GarvevoAdConfiguration configuration(PlacementType placement, boolean failLoad) {
		GarvevoAdConfiguration configuration = new GarvevoAdConfiguration("test");
		configuration.setPlacementType(placement);
		AdmobConfiguration admob = new AdmobConfiguration();
		admob.setAdUnitId("unit");
		admob.setFailLoad(failLoad);
		configuration.setAdmobConfiguration(admob);
		GreystripeConfiguration greystripe = new GreystripeConfiguration();
		greystripe.setApplicationId("app");
		greystripe.setFailLoad(failLoad);
		configuration.setGreystripeConfiguration(greystripe);
		MillennialConfiguration millennial = new MillennialConfiguration();
		millennial.setApid("apid");
		// The build-failure test sets this ad type to null to make the Millennial build fail.
		millennial.setAdType("MMBannerAdTop");
		millennial.setFailLoad(failLoad);
		configuration.setMillennialConfiguration(millennial);
		RubiconConfiguration rubicon = new RubiconConfiguration();
		// Rubicon takes a request object rather than an id string, so the no-ids case cannot clear
		// it.
		rubicon.setMBSAdRequest(new MBSAdRequest());
		rubicon.setFailLoad(failLoad);
		configuration.setRubiconConfiguration(rubicon);
		VdopiaConfiguration vdopia = new VdopiaConfiguration();
		vdopia.setVdopiaKey("key");
		vdopia.setFailLoad(failLoad);
		configuration.setVdopiaConfiguration(vdopia);
		return configuration;
	}

	/**
	 * Any partner not listed falls to the default and gets a `VdopiaPlugin`, which includes
	 * `VDOPIA` itself. A new partner id would silently get the Vdopia plugin.
	 */
	static MediationPlugin plugin(MediationPartnerId partner, AdViewFactory factory) {
		switch (partner) {
			case ADMOB: return new AdmobPlugin(factory);
			case GREYSTRIPE: return new GreystripePlugin(factory);
			case MILLENNIAL: return new MillennialPlugin(factory);
			case RUBICON: return new RubiconPlugin(factory);
			default: return new VdopiaPlugin(factory);
		}
	}

	private Recorder build(MediationPartnerId partner, AdViewFactory factory, Context context, Ad ad,
			GarvevoAdConfiguration configuration, PreviousAdDisplayStatus previous) {
		Recorder recorder = new Recorder(activity);
		// The callers read `recorder.events` as soon as this returns, so the tests depend on the
		// plugin reporting built, failed or keep before `build` returns.
		plugin(partner, factory).build(recorder, context, ad, configuration, monitors, null, previous);
		return recorder;
	}

	@Test
	public void eachPartnerViewIsBuiltAndLoadsOrFailsAsConfigured() throws Exception {
		// Every partner is paired with every placement, and each pair runs twice: once loading and
		// once failing.
		for (MediationPartnerId partner : MediationPartnerId.values()) {
			for (PlacementType placement : PlacementType.values()) {
				// Rubicon with an interstitial placement fails the build, as the next test
				// asserts, so that pair has no view to load.
				if (partner == MediationPartnerId.RUBICON && placement == PlacementType.INTERSTITIAL) {
					continue;
				}
				for (boolean failLoad : new boolean[] {false, true}) {
					// The id serves as the assertion message and also as the delivery id inside
					// the report strings checked below.
					String id = partner + "-" + placement + "-" + failLoad;
					Ad ad = new Ad(partner, id, null, 30);
					Recorder recorder = build(partner, new AdViewFactory(), activity, ad,
							configuration(placement, failLoad), null);
					assertEquals(id, "[built]", recorder.events.toString());
					// The callback must be set before `loadContent`, or the load or fail result
					// would not reach the recorder.
					recorder.view.setAdViewCallback(recorder);
					recorder.view.loadContent(0);
					// Load and fail arrive asynchronously, so `waitFor` drains the main looper
					// until the expected event is recorded.
					recorder.waitFor(failLoad ? "fail" : "load");
					String name = partner.getPartnerName();
					if (!failLoad) {
						// Some views report the view after telling the callback that the ad loaded.
						Recorder.waitFor(() -> MediationReporter.REPORTS.contains(name + " view " + id));
					}
					// The view must report both an impression and a view, as "<partner> impression
					// <id>" and "<partner> view <id>", exactly when the load succeeded. A failed
					// load must leave at least one of the two missing.
					assertEquals(id, !failLoad, MediationReporter.REPORTS.contains(name + " impression " + id)
							&& MediationReporter.REPORTS.contains(name + " view " + id));
				}
			}
		}
	}

	@Test
	public void missingConfigurationOrIdOrActivityFailsTheBuild() {
		// This configuration holds no partner settings at all, so every partner's build must fail
		// on it.
		GarvevoAdConfiguration empty = new GarvevoAdConfiguration("test");
		GarvevoAdConfiguration noIds = configuration(PlacementType.INLINE, false);
		noIds.getAdmobConfiguration().setAdUnitId(null);
		noIds.getGreystripeConfiguration().setApplicationId(null);
		noIds.getMillennialConfiguration().setAdType(null);
		GarvevoAdConfiguration rubiconInterstitial = configuration(PlacementType.INTERSTITIAL, false);
		for (MediationPartnerId partner : MediationPartnerId.values()) {
			Ad ad = new Ad(partner, "d", null, 30);
			assertEquals("[failed]", build(partner, new AdViewFactory(), activity, ad, empty, null).events.toString());
			// The no-ids configuration still keeps the Rubicon request and the Vdopia key, so only
			// the other three partners are expected to fail on it.
			if (partner != MediationPartnerId.RUBICON && partner != MediationPartnerId.VDOPIA) {
				assertEquals("[failed]", build(partner, new AdViewFactory(), activity, ad, noIds, null).events.toString());
			}
		}
		Ad rubicon = new Ad(MediationPartnerId.RUBICON, "d", null, 30);
		assertEquals("[failed]", build(MediationPartnerId.RUBICON, new AdViewFactory(), activity, rubicon,
				rubiconInterstitial, null).events.toString());
		// The same Admob settings that build with the activity fail when only the application
		// context is given.
		Ad admob = new Ad(MediationPartnerId.ADMOB, "d", null, 30);
		assertEquals("[failed]", build(MediationPartnerId.ADMOB, new AdViewFactory(), activity.getApplicationContext(),
				admob, configuration(PlacementType.INLINE, false), null).events.toString());
	}

	@Test
	public void sameKeepingPartnerAfterADisplayedAdIsKept() {
		// One factory is shared by every build in this test, so each build can be compared against
		// the ad the factory built last.
		AdViewFactory factory = new AdViewFactory();
		GarvevoAdConfiguration configuration = configuration(PlacementType.INLINE, false);
		PreviousAdDisplayStatus displayed = PreviousAdDisplayStatus.DISPLAY_SUCCESS;
		Ad first = new Ad(MediationPartnerId.ADMOB, "1", null, 30);
		build(MediationPartnerId.ADMOB, factory, activity, first, configuration, null);
		// The first build has no previous status, so it builds, and the factory records it as its
		// last ad.
		assertSame(first, factory.getLastAd());
		Ad second = new Ad(MediationPartnerId.ADMOB, "2", null, 30);
		// The same partner after `DISPLAY_SUCCESS` gives keep instead of a new view. With a null
		// status, as on the next line, it builds again.
		assertEquals("[keep]", build(MediationPartnerId.ADMOB, factory, activity, second, configuration, displayed).events.toString());
		assertEquals("[built]", build(MediationPartnerId.ADMOB, factory, activity, second, configuration, null).events.toString());
		// Greystripe does not keep its view; another partner's ad is never kept.
		Ad greystripe = new Ad(MediationPartnerId.GREYSTRIPE, "3", null, 30);
		build(MediationPartnerId.GREYSTRIPE, factory, activity, greystripe, configuration, null);
		assertEquals("[built]", build(MediationPartnerId.GREYSTRIPE, factory, activity, greystripe, configuration, displayed).events.toString());
		// The last build was Greystripe's, so the Admob ad gets a new view even though the status
		// is displayed.
		assertEquals("[built]", build(MediationPartnerId.ADMOB, factory, activity, first, configuration, displayed).events.toString());
	}
}
