/*
 * Opens the "Plus" screen from the side menu and checks what each row does. Those rows are the
 * version and the bug and improvement mails, rating in a store app or on the web, and the rent
 * page with its dialer, toast fallback and browser link. They also include the data-protection
 * page with its error state when offline, and the seven-page help. Every test calls openMore
 * first, which sets the controller and activity fields and clears the intents started so far. The
 * tap helper pauses and resumes the activity after each click, as on coming back from the app the
 * click opened. Started intents are then read one by one with getNextStartedActivity.
 */
package com.pelvenor.papvacances.fragment;

import static com.pelvenor.papvacances.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.pelvenor.papvacances.AppTestCase;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.viewpagerindicator.CirclePageIndicator;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * More and what its rows open, one test a job: the version, report mails and rating; rent your
 * home; data protection from the stand-in server's page; help.
 */
public class PlusFragmentTest extends AppTestCase {

	/**
	 * Null until openMore sets it; tap and comeBack depend on it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Test
	public void moreShowsVersionSendsReportMailsAndRatesInStoreOrOnTheWeb() {
		View more = openMore();
		assertEquals("1.0", text(more, R.id.fragment_plus_app_version));

		more.findViewById(R.id.report_bug).performClick();
		// Two taps before any pause and resume start only one mail; the next assertion checks that
		// no second intent is queued.
		more.findViewById(R.id.report_bug).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertNull("a second tap before coming back is ignored", shadowOf(activity).getNextStartedActivity());
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:reports@mail.example", mail.getDataString());
		assertEquals("Signaler un bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body ends with device lines built from Build.VERSION.RELEASE and the values
		// Robolectric reports for the device.
		assertEquals("\n \n---\nInformations sur l'appareil :\n" + Build.VERSION.RELEASE + " : VANILLA ICE CREAM\nRobolectric",
				mail.getStringExtra(Intent.EXTRA_TEXT));
		// Coming back lets the next row's tap start an activity again.
		comeBack();
		tap(more, R.id.to_estimate);
		assertEquals("Proposer une amélioration", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		// No store app: the web store page; then a store app answers.
		shadowOf(activity.getApplication()).checkActivities(true);
		ShadowPackageManager apps = shadowOf(activity.getPackageManager());
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.pelvenor.papvacances"));
		apps.addResolveInfoForIntent(web, ShadowResolveInfo.newResolveInfo("Browser", "org.browser", "org.browser.Main"));
		tap(more, R.id.rate_application);
		assertTrue(web.filterEquals(shadowOf(activity).getNextStartedActivity()));
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelvenor.papvacances"));
		apps.addResolveInfoForIntent(store, ShadowResolveInfo.newResolveInfo("Store", "org.store", "org.store.Main"));
		tap(more, R.id.rate_application);
		assertTrue(store.filterEquals(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void rentYourHomeDialsAndOpensTheRentPageThenGoesBack() {
		tap(openMore(), R.id.rent_you_home);
		View rent = shownFragment(activity).getView();
		assertTrue(shownFragment(activity) instanceof RentYouHomeFragment);
		assertEquals("Louer votre bien", text(rent, R.id.header_title));

		tap(rent, R.id.btn_call);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+33100000000", dial.getDataString());
		// Without a dialer the number is shown, and the button still answers.
		shadowOf(activity.getApplication()).checkActivities(true);
		tap(rent, R.id.btn_call);
		assertEquals("+33100000000", ShadowToast.getTextOfLatestToast());
		// Turning the check off lets the link's browser intent start without a registered app.
		shadowOf(activity.getApplication()).checkActivities(false);
		tap(rent, R.id.pap_link);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.rentals.example/annonceur/passer/landing?utm_source=mobile-app&utm_medium=cta&utm_campaign=pa",
				browser.getDataString());
		tap(rent, R.id.header_left_btn);
		assertTrue(shownFragment(activity) instanceof PlusFragment);
	}

	@Test
	public void dataProtectionShowsTheServersPageOrTheErrorWhenUnreachable() throws Exception {
		tap(openMore(), R.id.data_protection);
		View page = shownFragment(activity).getView();
		assertTrue(shownFragment(activity) instanceof DataProtectionFragment);
		// The spinner hiding marks the end of the page load.
		waitFor("the page", () -> !page.findViewById(R.id.progress).isShown());
		assertEquals("Informations légales", text(page, R.id.text_view_header));
		assertEquals("Cette page décrit les données que l'application traite, pour les finalités suivantes :\n"
				+ " - gérer votre compte\n - transmettre vos messages aux propriétaires\n \n"
				+ "Vous pouvez à tout moment exercer vos droits.\n \n", text(page, R.id.text_view_text));
		// The container's texts come as title and body pairs, one pair per section, in page order.
		assertEquals(List.of("Données collectées", "Nous conservons votre adresse e-mail et votre sélection d'annonces.\n \n",
				"Vos droits", "Vous disposez des droits suivants sur vos données :\n - accès\n - rectification\n - effacement\n \n",
				"Contact", "Écrire :\n - dpo@mail.example\n \n"),
				screen(page.findViewById(R.id.container)));
		assertFalse(page.findViewById(R.id.text_view_error).isShown());
		tap(page, R.id.header_left_btn);

		// The page's requests go through a proxy on a closed port.
		Field client = AbstractAjaxCallback.class.getDeclaredField("client");
		client.setAccessible(true);
		DefaultHttpClient offline = new DefaultHttpClient();
		// Port 0 asks for any free port; the socket is closed at the end of the try, so nothing
		// listens there afterwards.
		try (ServerSocket closed = new ServerSocket(0)) {
			offline.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", closed.getLocalPort()));
		}
		client.set(null, offline);
		try {
			// Back on Plus after the header's back button, the row is tapped again, now with the
			// offline client.
			tap(shownFragment(activity).getView(), R.id.data_protection);
			View failed = shownFragment(activity).getView();
			waitFor("the error", () -> failed.findViewById(R.id.text_view_error).isShown());
			assertFalse(failed.findViewById(R.id.progress).isShown());
			// On failure no section views are added to the container.
			assertEquals(0, ((LinearLayout) failed.findViewById(R.id.container)).getChildCount());
		} finally {
			// Cleared in finally, so the offline client stays out of later tests even when an
			// assertion fails.
			client.set(null, null);
		}
	}

	@Test
	public void helpFromMoreShowsSevenPagesWithIndicatorAndLastGoesHome() {
		tap(openMore(), R.id.help);
		View help = shownFragment(activity).getView();
		assertTrue(shownFragment(activity) instanceof HelpFragment);
		ViewPager pager = help.findViewById(R.id.pager);
		CirclePageIndicator indicator = help.findViewById(R.id.indicator);
		assertEquals(7, pager.getAdapter().getCount());

		List<Integer> colours = new ArrayList<>();
		// For each index the indicator selects a page and the pager must follow. The page's pixel
		// at (32, 48) must match the same pixel of walkthrough_0N decoded directly, for example
		// walkthrough_01 for i = 0.
		for (int i = 0; i < 7; i++) {
			indicator.setCurrentItem(i);
			idle();
			assertEquals(i, pager.getCurrentItem());
			// instantiateItem hands back the page fragment for that position, whose view holds the
			// image.
			View shown = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
			ImageView image = waitFor("page " + i, () -> ((ImageView) shown.findViewById(R.id.image_place)).getDrawable() != null
					? shown.findViewById(R.id.image_place) : null);
			Bitmap expected = BitmapFactory.decodeResource(activity.getResources(),
					activity.getResources().getIdentifier("walkthrough_0" + (i + 1), "drawable", activity.getPackageName()));
			// The cast assumes the loaded image is a bitmap drawable.
			int centre = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(32, 48);
			assertEquals(expected.getPixel(32, 48), centre);
			colours.add(centre);
			// Only the last page, index 6, has the home button.
			assertEquals(i == 6, shown.findViewById(R.id.btn_to_home) != null);
		}
		// Seven distinct centre colours show that each page has its own image.
		assertEquals(7, colours.stream().distinct().count());

		pager.findViewById(R.id.btn_to_home).performClick();
		idle();
		assertTrue(shownFragment(activity) instanceof MainFragment);
		// Going home from the last page leaves nothing on the back stack.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** Starts the app as a returning user and picks "Plus" in the side menu. */
	private View openMore() {
		returningUser();
		controller = launch();
		activity = controller.get();
		activity.findViewById(R.id.header_menu_button).performClick();
		pickMenu(activity, "Plus");
		assertTrue(shownFragment(activity) instanceof PlusFragment);
		// Clears what launch and the menu started, so later reads see only intents from this
		// test's taps.
		shadowOf(activity).clearNextStartedActivities();
		return shownFragment(activity).getView();
	}

	/** Taps a view, then comes back to the app as from the app the tap opened. */
	private void tap(View root, int id) {
		root.findViewById(id).performClick();
		idle();
		comeBack();
	}

	private void comeBack() {
		// A pause followed by a resume stands for returning from the app a tap opened.
		controller.pause().resume();
		idle();
	}

	/**
	 * The view with that id must be a TextView, or the cast throws.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
