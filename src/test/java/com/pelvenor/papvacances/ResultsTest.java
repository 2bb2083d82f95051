/*
 * Tests the results list for a theme, for the promotions, for the shared selection and for the
 * user's own selection, against the test server. list digs the LinearLayout of rows out of the
 * pager's first page, picture reads a row's photo, pickDestination types into the list's own
 * search field and taps its single suggestion, and texts drops image entries from a screen list.
 * Row indexes count the ad banner as row 0 when it is shown.
 */
package com.pelvenor.papvacances;

import static com.pelvenor.papvacances.AppTestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.activity.MainActivity.Fragments;
import com.pelvenor.papvacances.fragment.PlaceFragment;
import com.smartadserver.android.library.ui.SASBannerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Results list (SearchResultsFragment, SearchResultsPagerAdapter) for each ResultsType. */
public class ResultsTest extends AppTestCase {

	@Test
	public void themeResultsShowRowsBannerAndNextPageAndARowOpensThePlace() {
		returningUser();
		MainActivity activity = launch().get();
		// A theme's results are opened from a filtered announces URL on the test server.
		activity.setThemeFragment(server().getBaseUrl() + "RestApi/V1/annonces.json?filter[thematique]=bord-de-mer");
		idle();
		Fragment results = shownFragment(activity);
		LinearLayout list = list(results);
		// The first page is ready when the list holds five children, the banner at index 0
		// included.
		waitFor("the first page", () -> list.getChildCount() == 5);
		settle();
		assertTrue(list.getChildAt(0) instanceof SASBannerView && list.getChildAt(0).isShown());
		// A theme hides the filters and map buttons with their words.
		assertEquals(List.of("Retour", "4 annonces", "Maison de pêcheur près du port", "Port-Lanvec (29)", "2", "Avis",
				"À partir de 390 €", "la semaine", "Appartement face à la mer", "Port-Lanvec (29)", "À partir de 380 €",
				"la semaine"), texts(screen(results.getView())).subList(0, 12));
		// The first photo and its promo badge are loaded; the photos below wait until shown.
		assertNotNull(picture(list, 1).getDrawable());
		// Only row 1's listing is promoted, so its badge shows and row 2's does not.
		assertTrue(list.getChildAt(1).findViewById(R.id.picture_promo).isShown());
		assertFalse(list.getChildAt(2).findViewById(R.id.picture_promo).isShown());
		// Row 3's photo is not loaded while off screen, and the next page's listing is not yet
		// there.
		assertNull(picture(list, 3).getDrawable());
		assertFalse(screen(list).contains("Villa avec piscine"));

		((ScrollView) list.getParent()).scrollTo(0, 100000);
		waitFor("the last page", () -> screen(list).contains("Villa avec piscine"));
		waitFor("the shown photos", () -> picture(list, 4).getDrawable() != null && picture(list, 3).getDrawable() != null);
		// Once rows 3 and 4 are on screen, row 1's photo is released.
		assertNull(picture(list, 1).getDrawable());

		// A first-page row after the last page came opens its own announce, in the selection.
		list.getChildAt(2).performClick();
		idle();
		assertTrue(FavouritesTest.marked((PlaceFragment) shownFragment(activity)));
		PlaceTest.tap(shownFragment(activity).getView().findViewById(R.id.back_button));
		// Row 4 also opens a place page.
		list.getChildAt(4).performClick();
		idle();
		assertTrue(shownFragment(activity) instanceof PlaceFragment);
	}

	@Test
	public void promotionsAndSelectionTakeTheirOwnDestination() {
		returningUser();
		MainActivity activity = launch().get();
		idle(600);
		activity.setFragment(Fragments.PROMOTION);
		idle();
		Fragment results = shownFragment(activity);
		TextView subheader = results.getView().findViewById(R.id.subheader_text);
		// Promotions start over every destination, 4 announces.
		waitFor("all promotions", () -> subheader.getText().toString().equals("Promotions - 4 annonces"));
		pickDestination(results, "lanvec", "Port-Lanvec (29)");
		waitFor("those of Port-Lanvec", () -> subheader.getText().toString().equals("Promotions - 1 annonces")
				&& screen(list(results)).contains("Maison de pêcheur près du port"));
		// Emptying the field and submitting goes back to every destination.
		results.getView().findViewById(R.id.clear_search).performClick();
		((EditText) results.getView().findViewById(R.id.search_edit_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("all promotions", () -> subheader.getText().toString().equals("Promotions - 4 annonces"));

		idle(600);
		// The shared selection likewise starts with all of its 3 announces and narrows to one
		// destination.
		activity.setFragment(Fragments.PAP_SELECTION);
		idle();
		Fragment selection = shownFragment(activity);
		TextView subheader2 = selection.getView().findViewById(R.id.subheader_text);
		waitFor("the whole selection", () -> subheader2.getText().toString().equals("La sélection - 3 annonces"));
		pickDestination(selection, "val", "Val-Sarrette (73)");
		waitFor("that of Val-Sarrette", () -> subheader2.getText().toString().equals("La sélection - 1 annonces")
				&& screen(list(selection)).contains("Studio au pied des pistes"));
	}

	@Test
	public void mySelectionNeedsALoginAndASwipeRemovesAnAnnounce() throws Exception {
		returningUser();
		MainActivity activity = launch().get();
		idle(600);
		activity.setFragment(Fragments.SELECTION);
		idle();
		TextView empty = shownFragment(activity).getView().findViewById(R.id.subheader_text);
		// Without a login the user's selection is empty.
		assertEquals("Ma sélection - 0 annonces", empty.getText().toString());

		String email = "zoe@mail.example", token = FiltersTest.account(email);
		// Announce 104 is added to the new account's selection on the server before the app logs
		// in.
		FiltersTest.call("PUT", "utilisateurs/" + email + "/annonces/104.json?token=" + token, "{}");
		activity.setEmailAndToken(email, token);
		activity.loginStateChanged(true);
		idle(600);
		// Passing through the main section before returning rebuilds the selection for the
		// logged-in user.
		activity.setFragment(Fragments.MAIN);
		idle(600);
		activity.setFragment(Fragments.SELECTION);
		idle();
		Fragment results = shownFragment(activity);
		LinearLayout list = list(results);
		TextView subheader = results.getView().findViewById(R.id.subheader_text);
		waitFor("the selection", () -> subheader.getText().toString().equals("Ma sélection - 2 annonces"));
		// The user's selection shows no banner, so its two children are both announces.
		assertFalse(list.getChildAt(0) instanceof SASBannerView);
		assertEquals(2, list.getChildCount());

		// The swipe removes the row and lowers the count at once; the toast and the server's count
		// of 1 confirm the removal was stored.
		swipe(list.getChildAt(0));
		assertEquals(1, list.getChildCount());
		assertEquals("Ma sélection - 1 annonces", subheader.getText().toString());
		waitFor("the removal", () -> "Retirée de la sélection".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, JsonParser.parseString(FiltersTest.call("GET", "utilisateurs/" + email + "/annonces.json?email="
				+ email + "&token=" + token, null)).getAsJsonObject().get("count").getAsInt());
	}

	/** Types part of a destination in the results' own field and taps the suggestion. */
	private static void pickDestination(Fragment results, String typed, String destination) {
		((EditText) results.getView().findViewById(R.id.search_edit_text)).setText(typed);
		LinearLayout suggestions = results.getView().findViewById(R.id.container_search_results);
		// Exactly one suggestion must match the typed text before it is tapped, and the list of
		// suggestions hides afterwards.
		waitFor("the suggestion", () -> suggestions.getChildCount() == 1);
		assertEquals(destination, ((TextView) suggestions.getChildAt(0)).getText().toString());
		suggestions.getChildAt(0).performClick();
		assertFalse(suggestions.isShown());
	}

	/** The list of rows inside the results pager. */
	private static LinearLayout list(Fragment results) {
		ViewGroup pager = results.getView().findViewById(R.id.pager);
		// The rows sit under the pager's first page, its second child and that child's first
		// child; null until the pager has a page.
		return waitFor("the list", () -> pager.getChildCount() > 0
				? (LinearLayout) ((ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(1)).getChildAt(0) : null);
	}

	private static ImageView picture(LinearLayout list, int row) {
		return list.getChildAt(row).findViewById(R.id.picture);
	}

	private static List<String> texts(List<String> shown) {
		// Removes image entries from the given list itself and returns that same list.
		shown.removeIf(s -> s.startsWith("[image"));
		return shown;
	}
}
