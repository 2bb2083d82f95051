/*
 * Opens results for six destinations, one of them with a persons filter, and then checks the
 * search screen. It must list the five newest, newest first. Tapping a row must reopen that search
 * with its filter's query and move it to the top. A swipe must remove a row both from the screen
 * and from the list LastSearchUtils keeps. open() waits for each results header, and
 * searchScreen() waits past the menu's guard before switching.
 */
package com.pelvenor.papvacances;

import static com.pelvenor.papvacances.AppTestSupport.*;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.fragment.SearchResultsFragment;
import com.pelvenor.papvacances.utils.LastSearchUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Last searches (LastSearchUtils) on the search screen. */
public class LastSearchesTest extends AppTestCase {

	@Test
	public void openedResultsAreKeptNewestFirstReopenWithTheirFiltersAndSwipeAway() {
		returningUser();
		MainActivity activity = launch().get();
		// As the filter screen hands them on: every option array, and the persons set.
		Bundle sixPersons = new Bundle();
		// Only the persons count is set; every option array is all false and as long as the app's
		// key array, so capacite is the only filter added to the query.
		sixPersons.putSerializable("number_of_persons", 6);
		sixPersons.putBooleanArray("type_of_stay", new boolean[PAPApplication.TYPE_OF_STAY_KEYS.length]);
		sixPersons.putBooleanArray("comforts", new boolean[PAPApplication.COMFORTS_KEYS.length]);
		sixPersons.putBooleanArray("activities", new boolean[PAPApplication.ACTIVITIES_KEYS.length]);
		sixPersons.putBooleanArray("promotions", new boolean[PAPApplication.PROMOTIONS_KEYS.length]);
		// Six searches are opened but only five rows show, so the first one, Port-Lanvec, must
		// have dropped out.
		open(activity, 1, "Port-Lanvec (29)", null, "2 annonces");
		open(activity, 3, "Val-Sarrette (73)", sixPersons, "1 annonces");
		open(activity, 4, "Saint-Orbel-sur-Mer (83)", null, "1 annonces");
		open(activity, 5, "Lormanges (24)", null, "1 annonces");
		open(activity, 6, "Montaurel (65)", null, "1 annonces");
		open(activity, 2, "Kerzivan (29)", null, "1 annonces");

		LinearLayout rows = searchScreen(activity);
		// screen() gives each row's title and then its count.
		assertEquals(List.of("Kerzivan (29)", "1 annonces", "Montaurel (65)", "1 annonces", "Lormanges (24)", "1 annonces",
				"Saint-Orbel-sur-Mer (83)", "1 annonces", "Val-Sarrette (73)", "1 annonces"), screen(rows));

		int sent = server().getRequests().size();
		// Child 4 is the fifth row, Val-Sarrette, the search opened with six persons.
		rows.getChildAt(4).performClick();
		idle();
		Fragment results = shownFragment(activity);
		assertTrue(results instanceof SearchResultsFragment);
		waitFor("the filtered results", () -> screen(results.getView()).containsAll(List.of("Val-Sarrette (73)",
				"1 annonces", "Grand chalet avec sauna")));
		// Checked with contains, since other announce requests may also be in the log.
		assertTrue(server().getRequests().subList(sent, server().getRequests().size())
				.contains("GET /RestApi/V1/annonces.json?filter[destination]=3&filter[capacite]=6"));

		rows = searchScreen(activity);
		// The reopened search has moved to the top row.
		assertEquals("Val-Sarrette (73)", ((TextView) rows.getChildAt(0).findViewById(R.id.search_result_title)).getText());
		// After that move, row 1 is Kerzivan, so the swipe takes it away and five rows become
		// four.
		swipe(rows.getChildAt(1));
		assertEquals(4, rows.getChildCount());
		List<String> kept = new ArrayList<>();
		for (LastSearchUtils.SearchInfo info : LastSearchUtils.getLastSearches(activity))
			kept.add(info.getTitle());
		// The stored list runs oldest first, the reverse of the screen, which now shows
		// Val-Sarrette, Montaurel, Lormanges and Saint-Orbel-sur-Mer.
		assertEquals(List.of("Saint-Orbel-sur-Mer (83)", "Lormanges (24)", "Montaurel (65)", "Val-Sarrette (73)"), kept);
	}

	private static void open(MainActivity activity, long id, String title, Bundle filters, String count) {
		activity.setSearchResultsFragmentWithFilters(id, title, null, filters);
		idle();
		Fragment results = shownFragment(activity);
		TextView subheader = results.getView().findViewById(R.id.subheader_text);
		waitFor(title, () -> subheader.getText().toString().equals(count));
	}

	private static LinearLayout searchScreen(MainActivity activity) {
		// Waits out the menu's 500 ms switch guard before opening the search screen.
		idle(600);
		activity.onMenuItemClick(MainActivity.Fragments.SEARCH);
		idle();
		return shownFragment(activity).getView().findViewById(R.id.container_last_searches);
	}
}
