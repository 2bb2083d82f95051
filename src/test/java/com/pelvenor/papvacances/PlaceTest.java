/*
 * Tests the place page and its screens against the test server's listings, and gives helpers that
 * other test classes call too. openPlace and openRow go from a results list to a loaded place
 * page, text finds a shown TextView depth first, tap climbs to the nearest listening parent, and
 * open taps and then waits for a screen type showing a given text. requestThreads and waitingTasks
 * count live threads, so a test can check that work started by a screen ends with it. The tests
 * cover the page's content, which buttons each listing enables, house and camping tabs, twelve
 * calendar months, and the share, call and site intents.
 */
package com.pelvenor.papvacances;

import static com.pelvenor.papvacances.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.fragment.CalendarFragment;
import com.pelvenor.papvacances.fragment.CommentsFragment;
import com.pelvenor.papvacances.fragment.ConfortFragment;
import com.pelvenor.papvacances.fragment.DescriptionCampingFragment;
import com.pelvenor.papvacances.fragment.DescriptionFragment;
import com.pelvenor.papvacances.fragment.DiaporamaFragment;
import com.pelvenor.papvacances.fragment.MapFragment;
import com.pelvenor.papvacances.fragment.PlaceFragment;
import com.pelvenor.papvacances.fragment.SearchResultsFragment;
import com.pelvenor.papvacances.fragment.TarifsCampingFragment;
import com.pelvenor.papvacances.fragment.TarifsFragment;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The place page opened from a results row: what it shows, its tabs (house and camping), and
 * share, call and the owner's site.
 */
public class PlaceTest extends AppTestCase {

	/**
	 * Title of the house listing in destination 1, used here and by the message tests.
	 */
	static final String HOUSE = "Maison de pêcheur près du port";

	/** Opens the results of a destination as the search does and taps the row titled title. */
	static PlaceFragment openPlace(MainActivity activity, long destination, String title) {
		// The place URL is BASE_PLACE_URL plus places/<id>.json, so destination 1 gives
		// .../places/1.json; the title passed is empty.
		activity.setSearchResultsFragment(destination, "", PAPApplication.BASE_PLACE_URL + "places/" + destination + ".json", null);
		idle();
		return openRow(activity, title);
	}

	/** Taps the shown results row titled title and waits for its place page. */
	static PlaceFragment openRow(MainActivity activity, String title) {
		// Waits until the row's title text is shown, then tap climbs from that text to the row's
		// listener.
		tap(waitFor(title, () -> text(activity.findViewById(R.id.content_frame), title)));
		// The page counts as open only when a PlaceFragment is shown and its main_view is visible,
		// not merely when the fragment exists.
		return waitFor("the place page", () -> shownFragment(activity) instanceof PlaceFragment
				&& shownFragment(activity).getView().findViewById(R.id.main_view).isShown() ? (PlaceFragment) shownFragment(activity) : null);
	}

	/** The first shown TextView under root with this text, or null. */
	static View text(View root, String text) {
		// Hidden subtrees are skipped whole, so a text found only in a hidden view gives null.
		if (!root.isShown())
			return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		// The loop only runs for ViewGroups and searches depth first, so the first match in child
		// order wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = text(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * A finger's tap on the first shown word with this text: down and up at its centre, through
	 * the window's touch dispatch, so the tap goes to whatever view is under the word.
	 */
	static void fingerOn(MainActivity activity, String word) {
		// The word must be shown, because a null from text would fail at the next call.
		View label = text(activity.findViewById(R.id.content_frame), word);
		int[] at = new int[2];
		label.getLocationInWindow(at);
		// The centre is the window location plus half the size; a label at (100, 200) measuring 80
		// by 40 gives (140, 220).
		float x = at[0] + label.getWidth() / 2f, y = at[1] + label.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Sending the events through the activity lets the window route them to whichever view
		// lies under the point.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Taps the view, or the nearest parent that listens for taps, and lets the screen follow. */
	static void tap(View v) {
		// Some ancestor must have a click listener; otherwise the walk climbs past the view tree
		// and fails.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		idle();
	}

	/** Taps the view with this id and waits for a screen of this type showing loaded. */
	static <T extends Fragment> T open(MainActivity activity, int id, Class<T> type, String loaded) {
		tap(shownFragment(activity).getView().findViewById(id));
		// Both the fragment type and the loaded text must match before the cast fragment is
		// returned.
		return waitFor(loaded, () -> type.isInstance(shownFragment(activity))
				&& screen(shownFragment(activity).getView()).contains(loaded) ? type.cast(shownFragment(activity)) : null);
	}

	static void back(MainActivity activity) {
		tap(shownFragment(activity).getView().findViewById(R.id.header_left_btn));
	}

	/** The live request threads of all Volley queues. */
	static long requestThreads() {
		// Volley runs each request queue's network work on NetworkDispatcher threads, so counting
		// those among all live threads counts the open queues.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** The threads waiting in MainActivity's UpdateTask, other tests' included. */
	static long waitingTasks() {
		// A thread counts if any frame of its stack belongs to that task class, in this test or
		// any other.
		return Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace)
				.anyMatch(frame -> frame.getClassName().endsWith("MainActivity$UpdateTask"))).count();
	}

	static MainActivity start() {
		returningUser();
		return launch().get();
	}

	/** Asserts that the shown screen lists each text. */
	static List<String> shows(MainActivity activity, String... texts) {
		// Returns the whole screen list so callers can check order and absence as well.
		List<String> shown = screen(shownFragment(activity).getView());
		for (String text : texts)
			assertTrue(text, shown.contains(text));
		return shown;
	}

	@Test
	public void placePageShowsTheListingWithPhotosAndMapAndBackReturnsToTheList() {
		returningUser();
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		View page = openPlace(activity, 1, HOUSE).getView();

		shows(activity, "Port-Lanvec (29)", HOUSE, "2", "À partir de 390 €", "la semaine",
				"Maison en pierre à 200 m du port, jardin clos et vue sur la baie.", "Site internet");
		ViewPager photos = page.findViewById(R.id.image_pager);
		assertEquals(2, photos.getAdapter().getCount());
		((CirclePageIndicator) page.findViewById(R.id.indicator)).setCurrentItem(1);
		assertEquals(1, photos.getCurrentItem());
		// The map inside map_container has exactly one child.
		assertEquals(1, ((ViewGroup) ((ViewGroup) page.findViewById(R.id.map_container)).getChildAt(0)).getChildCount());
		assertTrue(page.findViewById(R.id.button_call1).hasOnClickListeners());
		assertTrue(page.findViewById(R.id.button_message2).hasOnClickListeners());

		// The back button returns to the results list.
		tap(page.findViewById(R.id.back_button));
		assertTrue(shownFragment(activity) instanceof SearchResultsFragment);

		// Stopped on the page, then another section: the wait for the list to show again ends.
		long waiting = waitingTasks();
		openRow(activity, HOUSE);
		// The activity is stopped and restarted while the reopened page is shown, before another
		// section is picked.
		controller.pause().stop().restart().start().resume();
		pickMenu(activity, "Plus");
		settle();
		// No more tasks may be waiting than at the baseline.
		assertTrue("no wait is left running", waitingTasks() <= waiting);
	}

	@Test
	public void callMessageReviewsAndSiteFollowTheData() {
		MainActivity activity = start();
		View page = openPlace(activity, 1, "Appartement face à la mer").getView();
		// This listing has no message option: the first button has no listener and the second uses
		// the disabled colour, while calling still works.
		assertFalse(page.findViewById(R.id.button_message1).hasOnClickListeners());
		assertEquals(activity.getResources().getColor(R.color.disabled_button_color),
				((ColorDrawable) page.findViewById(R.id.button_message2).getBackground()).getColor());
		assertTrue(page.findViewById(R.id.button_call1).hasOnClickListeners());
		// This listing also has no reviews count and no site link.
		assertFalse(page.findViewById(R.id.text_view_count).isShown() || page.findViewById(R.id.site_click).isShown());

		// Destination 3's chalet is the reverse case: no call, but messaging works.
		page = openPlace(activity, 3, "Grand chalet avec sauna").getView();
		assertFalse(page.findViewById(R.id.button_call2).hasOnClickListeners());
		assertTrue(page.findViewById(R.id.button_message1).hasOnClickListeners());
	}

	@Test
	public void houseTabsShowDescriptionComfortsRatesReviewsPhotosAndMap() {
		MainActivity activity = start();
		PlaceFragment place = openPlace(activity, 1, HOUSE);

		open(activity, R.id.text_view_more_information, DescriptionFragment.class, "Lits bébé");
		List<String> description = shows(activity, "Maison en pierre, 3 chambres, jardin.", "Taxe de séjour en sus. Caution de 500 €.");
		// The guest count 6 directly follows its label in the screen list.
		assertEquals("Personnes", description.get(description.indexOf("6") - 1));
		back(activity);
		open(activity, R.id.confort_click, ConfortFragment.class, "Garage / Parking");
		shows(activity, "3 Chambres", "Linge Fourni", "Randonnée", "Pêche");
		back(activity);
		// The reserved period is left out, the promotion shows its price and badge.
		open(activity, R.id.tarif_click, TarifsFragment.class, "450");
		List<String> rates = shows(activity, "390", "560", "Taxe de séjour en sus. Caution de 500 €.");
		assertFalse(rates.contains("520"));
		// Exactly one row carries the promotion badge image.
		assertEquals(1, rates.stream().filter(s -> s.startsWith("[image image_promo ")).count());
		back(activity);
		open(activity, R.id.text_view_count, CommentsFragment.class, "Claire");
		shows(activity, "Maison charmante et bien placée.", "Merci Claire, à bientôt !", "Marc");
		back(activity);
		open(activity, R.id.calendar_click, CalendarFragment.class, "Semaine");
		back(activity);
		// Each tab's back returns to the same place fragment instance.
		assertSame(place, shownFragment(activity));

		ViewPager photos = place.getView().findViewById(R.id.image_pager);
		photos.setCurrentItem(1, false);
		tap(photos.getChildAt(0));
		// The slideshow opens on the pager's current photo, index 1.
		assertEquals(1, ((ViewPager) ((DiaporamaFragment) shownFragment(activity)).getView().findViewById(R.id.pager)).getCurrentItem());
		activity.onBackPressed();
		idle();
		// Tapping the view inside the page's map opens the full map, which must hold the place's
		// single marker.
		tap(((ViewGroup) ((ViewGroup) place.getView().findViewById(R.id.map_container)).getChildAt(0)).getChildAt(0));
		ViewGroup map = ((MapFragment) shownFragment(activity)).getView().findViewById(R.id.map);
		waitFor("the place's marker", () -> map.getChildCount() == 1);
		assertEquals("Port-Lanvec (29)", map.getChildAt(0).getContentDescription());
	}

	@Test
	public void calendarShowsMondayFirstMonthsWithPastReservedAndPromoDaysAndTheChosenDaysPrices() {
		MainActivity activity = start();
		openPlace(activity, 1, HOUSE);
		// The calendar is awaited on the promotion's week price, 450€.
		View page = open(activity, R.id.calendar_click, CalendarFragment.class, "450€").getView();
		GridView grid = page.findViewById(R.id.gridview);
		TextView week = page.findViewById(R.id.text_price_week);
		// The night price reads "-" before a day is chosen, and no earlier month can be shown from
		// the first.
		assertEquals("-", ((TextView) page.findViewById(R.id.text_price_night)).getText().toString());
		assertFalse(page.findViewById(R.id.previous).isShown());

		// The server's periods start on the last Saturday: a free week, a promotion week, a reserved week.
		LocalDate today = LocalDate.now(), start = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SATURDAY));
		LocalDate promo = start.plusDays(7), reserved = start.plusDays(14);
		for (int month = 0; month < 12; month++) {
			List<LocalDate> days = new ArrayList<>();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Each grid item is an ISO date string.
				LocalDate day = LocalDate.parse((String) grid.getAdapter().getItem(i));
				days.add(day);
				// A day is reserved if past or inside the reserved week, and promoted from the
				// promo day up to the reserved week; every other day, the free week included, uses
				// the plain background.
				int expected = day.isBefore(today) || !day.isBefore(reserved) && day.isBefore(reserved.plusDays(7))
						? R.drawable.calendar_item_reserved_bg : !day.isBefore(promo) && day.isBefore(reserved)
						? R.drawable.calendar_item_promo_bg : R.drawable.calendar_item_background;
				View bg = grid.getAdapter().getView(i, null, grid).findViewById(R.id.calendar_item_bg);
				assertEquals(day.toString(), expected, shadowOf(bg.getBackground()).getCreatedFromResId());
			}
			YearMonth shown = YearMonth.from(today).plusMonths(month);
			// Each page starts on a Monday, holds whole weeks and covers the shown month's first
			// and last day.
			assertEquals(DayOfWeek.MONDAY, days.get(0).getDayOfWeek());
			assertEquals(0, days.size() % 7);
			assertTrue(shown.toString(), days.contains(shown.atDay(1)) && days.contains(shown.atEndOfMonth()));
			// Only in the month holding the promo day is that day clicked; its week price must
			// show 390€ in the promotion colour.
			if (YearMonth.from(promo).equals(shown)) {
				int at = days.indexOf(promo);
				grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
				assertEquals("390€", week.getText().toString());
				assertEquals(activity.getResources().getColor(R.color.calendar_price_promotion), week.getCurrentTextColor());
			}
			tap(page.findViewById(R.id.next));
			assertTrue(page.findViewById(R.id.previous).isShown());
		}
		// Going back twelve times reaches the first month, where previous is hidden again.
		for (int month = 0; month < 12; month++)
			tap(page.findViewById(R.id.previous));
		assertFalse(page.findViewById(R.id.previous).isShown());
	}

	@Test
	public void campingTabsShowStarsAndProRates() {
		MainActivity activity = start();
		openPlace(activity, 2, "Camping des Dunes");

		open(activity, R.id.text_view_more_information, DescriptionCampingFragment.class, "Du 1er avril au 30 septembre");
		shows(activity, "Électricité comprise.");
		// The camping's rating is drawn as three star views.
		assertEquals(3, ((ViewGroup) shownFragment(activity).getView().findViewById(R.id.container_for_stars)).getChildCount());
		back(activity);
		// Volley threads are counted before the rates screen opens.
		long dispatchers = requestThreads();
		open(activity, R.id.tarif_click, TarifsCampingFragment.class, "Emplacement Tente");
		List<String> rates = shows(activity, "40", "120 €", "18 €", "Mobil Home 4 Personnes");
		// The last block lists the chalet's quantity 6, a week price of 690 € and a night price of
		// "-".
		assertEquals(List.of("Chalet 6 Personnes", "Quantité", "6", "Semaine", "690 €", "Nuit", "-"),
				rates.subList(rates.indexOf("Chalet 6 Personnes"), rates.size()));
		back(activity);
		// A wait and a settle give the rates screen's queues time to stop after it closes.
		idle(1000);
		settle();
		assertEquals("the rates screen's request threads end with it", dispatchers, requestThreads());
		// No calendar for a camping: the tap leaves the page as it is.
		tap(shownFragment(activity).getView().findViewById(R.id.calendar_click));
		assertTrue(shownFragment(activity) instanceof PlaceFragment);
	}

	@Test
	public void shareCallAndSiteStartTheirIntentsAndWithoutSimTheNumberIsShown() {
		returningUser();
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		View page = openPlace(activity, 1, HOUSE).getView();
		// Clearing the started activities lets each step below read only the intent it starts.
		shadowOf(activity).clearNextStartedActivities();

		tap(page.findViewById(R.id.button_share));
		// Share starts a chooser, so the shared intent is read from EXTRA_INTENT; its text begins
		// with the title and the destination.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(HOUSE, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(HOUSE + ", Port-Lanvec (29). "));
		// Pausing and resuming stands for the return from the started app.
		controller.pause().resume();

		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		// With a ready SIM, calling starts a dial intent carrying the owner's number as a tel:
		// URI.
		tap(page.findViewById(R.id.button_call1));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:+33 2 00 00 01 01", dial.getAction() + " " + dial.getDataString());
		controller.pause().resume();

		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With no SIM, the second call button shows the number in a dialog and starts nothing.
		tap(page.findViewById(R.id.button_call2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Joindre le propriétaire au : +33 2 00 00 01 01", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialog.dismiss();

		// The site link starts a view intent for the owner's address.
		tap(page.findViewById(R.id.site_click));
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://maison-du-port.example/", site.getAction() + " " + site.getDataString());
	}
}
