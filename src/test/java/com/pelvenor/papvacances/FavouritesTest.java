/*
 * Exercises the star button of a place page against the test server. selection() asks the server
 * directly for the user's stored ids, marked() reads which resource the star's drawable came from,
 * and toggle() taps the star and waits until the page re-enables its buttons. The first test
 * starts logged out: the tap leads through the login screen, and after sign-up the add must be
 * replayed. The second test removes a place opened from Ma sélection and expects that list to
 * reload when going back.
 */
package com.pelvenor.papvacances;

import static com.pelvenor.papvacances.AppTestSupport.*;
import static com.pelvenor.papvacances.PlaceTest.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.fragment.LogInFragment;
import com.pelvenor.papvacances.fragment.PlaceFragment;
import com.pelvenor.papvacances.fragment.SearchResultsFragment;

import org.junit.Test;

import java.net.URL;
import java.net.URLEncoder;

/**
 * Adding and removing a place from my selection on its page: the login screen first when logged
 * out, the results list's marks, and my selection reloaded on the way back.
 */
public class FavouritesTest extends AppTestCase {

	/** The ids in the user's selection on the server. */
	static String selection(MainActivity activity) throws Exception {
		// Only the token is URL-encoded; the email goes into both the path and the query as it
		// stands.
		String email = activity.getEmail(), url = PAPApplication.BASE_URL + "utilisateurs/" + email + "/annonces.json?email="
				+ email + "&token=" + URLEncoder.encode(activity.getToken(), "UTF-8");
		JsonObject list = JsonParser.parseString(new String(new URL(url).openStream().readAllBytes(), UTF_8)).getAsJsonObject();
		String ids = "";
		// An empty selection may come without _embedded, and then an empty array is looped over
		// and the result is the empty string. Each id gets a leading space that trim() drops, so
		// ids 101 and 102 give "101 102".
		for (JsonElement announce : list.has("_embedded") ? list.getAsJsonObject("_embedded").getAsJsonArray("annonce") : new JsonArray())
			ids += " " + announce.getAsJsonObject().get("annonce_id").getAsString();
		return ids.trim();
	}

	static boolean marked(PlaceFragment place) {
		ImageView star = place.getView().findViewById(R.id.button_add_to_selection);
		// Any drawable not created from the _on resource, including none at all, reads as
		// unmarked.
		return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.btn_fiche_masthead_selection_on;
	}

	/** Taps the page's selection button and waits for the server's answer. */
	static void toggle(PlaceFragment place) {
		boolean before = marked(place);
		tap(place.getView().findViewById(R.id.button_add_to_selection));
		// The star flips at once on tap, before the server has answered; the wait that follows
		// lasts until the page enables its buttons again.
		assertNotEquals(before, marked(place));
		waitFor("the answer", () -> place.isButtonsEnabled());
	}

	/** Back to the results list, then the same row again. */
	static PlaceFragment reopen(MainActivity activity, String title) {
		tap(shownFragment(activity).getView().findViewById(R.id.back_button));
		return openRow(activity, title);
	}

	@Test
	public void loggedOutAddOpensLoginThenIsReplayedAndTheListsMarksFollow() throws Exception {
		returningUser();
		MainActivity activity = launch().get();
		PlaceFragment first = openPlace(activity, 1, HOUSE);
		assertFalse(marked(first));

		// Logged out, the tap must show the login screen and leave the star as it was.
		tap(first.getView().findViewById(R.id.button_add_to_selection));
		assertTrue(shownFragment(activity) instanceof LogInFragment);
		assertFalse(marked(first));
		LogInTest.submit(shownFragment(activity).getView(), R.id.btnCreateAccount, LogInTest.newEmail(), "secret123", "secret123");
		// The add is replayed without a second tap; all three conditions must hold together: the
		// same page is back, the star is on and the buttons are enabled.
		waitFor("the replayed add", () -> shownFragment(activity) == first && marked(first) && first.isButtonsEnabled());
		assertEquals("101", selection(activity));

		// Reopening the row checks that a freshly made page takes its mark from the stored
		// selection.
		PlaceFragment place = reopen(activity, HOUSE);
		assertTrue(marked(place));
		toggle(place);
		assertEquals("", selection(activity));
		assertFalse(marked(reopen(activity, HOUSE)));
	}

	@Test
	public void mySelectionReloadsWhenComingBackFromARemovedPlace() throws Exception {
		returningUser();
		MainActivity activity = launch().get();
		View login = LogInTest.loginScreen(activity);
		LogInTest.submit(login, R.id.btnCreateAccount, LogInTest.newEmail(), "secret123", "secret123");
		// Already logged in here, so the tap adds at once, with no login screen.
		toggle(openPlace(activity, 1, HOUSE));
		assertEquals("101", selection(activity));

		pickMenu(activity, "Ma sélection");
		PlaceFragment place = openRow(activity, HOUSE);
		assertTrue(marked(place));
		toggle(place);
		tap(place.getView().findViewById(R.id.back_button));
		assertTrue(shownFragment(activity) instanceof SearchResultsFragment);
		// Going back must reload the list; its header reading 0 annonces is the sign of the
		// reload, after which the place's title must be gone.
		waitFor("the reloaded list", () -> text(activity.findViewById(R.id.content_frame), "Ma sélection - 0 annonces"));
		assertNull(text(activity.findViewById(R.id.content_frame), HOUSE));
		assertEquals("", selection(activity));
	}
}
