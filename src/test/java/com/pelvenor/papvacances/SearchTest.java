/*
 * Drives the search screen of a launched MainActivity, step by step on the same field and
 * suggestion list. An empty submit stays on search. Typing filters the destinations and bolds the
 * typed part. The clear button empties the field and hides the list. A one-letter query loads a
 * further page as the list scrolls. Tapping a row fills the field and opens its results. Each step
 * waits on the list's rows, because suggestions are not there yet when setText returns.
 */
package com.pelvenor.papvacances;

import static com.pelvenor.papvacances.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.fragment.SearchFragment;
import com.pelvenor.papvacances.fragment.SearchResultsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Destination search with autocompletion (SearchFragment, SearchCityHandler). */
public class SearchTest extends AppTestCase {

	/** A screen short enough for three suggestions to overflow, so the list can be scrolled. */
	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void typingListsDestinationsPageByPageAndATapOpensItsResults() {
		returningUser();
		MainActivity activity = launch().get();
		idle(600);
		activity.onMenuItemClick(MainActivity.Fragments.SEARCH);
		idle();
		View root = shownFragment(activity).getView();
		EditText field = root.findViewById(R.id.search_edit_text);
		LinearLayout list = root.findViewById(R.id.container_search_results);

		// An empty submit opens nothing.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		// Still on the search fragment proves that no results fragment was pushed.
		assertTrue(shownFragment(activity) instanceof SearchFragment);

		// The upper-case query matches the bold "Mont" of "Montaurel", so matching ignores case
		// and the bold part keeps the suggestion's own case.
		field.setText("MONT");
		waitFor("one destination", () -> titles(list).equals(List.of("Montaurel (65)")));
		assertEquals("Mont", bold((TextView) list.getChildAt(0)));
		root.findViewById(R.id.clear_search).performClick();
		assertEquals("", field.getText().toString());
		assertEquals(0, list.getChildCount());
		// Once cleared, the list is both empty and hidden.
		assertFalse(list.isShown());

		field.setText("e");
		// The first page holds three rows; on the 240dp-high screen they overflow, so scrolling to
		// 10000 px reaches the end and brings the next page, six rows in all.
		waitFor("the first page", () -> list.getChildCount() == 3);
		idle(100);
		root.findViewById(R.id.scroll_view_search_results).scrollTo(0, 10000);
		waitFor("the last page", () -> list.getChildCount() == 6);
		assertEquals(List.of("Port-Lanvec (29)", "Kerzivan (29)", "Val-Sarrette (73)", "Saint-Orbel-sur-Mer (83)",
				"Lormanges (24)", "Montaurel (65)"), titles(list));
		assertEquals("e", bold((TextView) list.getChildAt(2)));

		// The third row is "Val-Sarrette (73)": its title goes into the field and the results
		// header.
		list.getChildAt(2).performClick();
		idle();
		assertEquals("Val-Sarrette (73)", field.getText().toString());
		SearchResultsFragment results = (SearchResultsFragment) shownFragment(activity);
		TextView title = results.getView().findViewById(R.id.title_research_header);
		assertEquals("Val-Sarrette (73)", title.getText().toString());
		waitFor("its results", () -> screen(results.getView()).containsAll(
				List.of("2 annonces", "Studio au pied des pistes", "Grand chalet avec sauna")));
	}

	/**
	 * Reads every row's text in display order; each child must be a TextView or the cast throws.
	 */
	private static List<String> titles(LinearLayout list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(((TextView) list.getChildAt(i)).getText().toString());
		return out;
	}

	/** The bold part of a suggestion. */
	private static String bold(TextView row) {
		// The row text must be Spanned; the first span whose style is BOLD gives the substring
		// returned, for example "Mont" for "Montaurel (65)" after the query "MONT".
		Spanned text = (Spanned) row.getText();
		for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class))
			if (span.getStyle() == Typeface.BOLD)
				return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
		// A row with no bold span yields null, which fails any assertEquals against a string.
		return null;
	}
}
