/*
 * Runs the results map end to end against the test server, from a destination's results to the
 * results of a place chosen on the map. The test opens the results, taps the map button, and
 * checks the header and the two requests that centre the map and fetch its markers. It then taps
 * markers to read their bubbles, drags the map to load a neighbouring marker, and follows a bubble
 * tap to a new results list. The helpers search only the map surface's direct children, so they
 * rely on markers being ImageViews titled by content description and on the bubble being the only
 * TextView child.
 */
package com.pelvenor.papvacances;

import static com.pelvenor.papvacances.AppTestSupport.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.fragment.MapFragment;
import com.pelvenor.papvacances.fragment.SearchResultsFragment;

import org.junit.Test;

import java.util.List;

/** Results map (MapFragment) of a destination. */
public class MapTest extends AppTestCase {

	@Test
	public void mapCentresOnTheDestinationLoadsMarkersAsItMovesAndABubbleOpensResults() {
		returningUser();
		MainActivity activity = launch().get();
		// Destination id 1 with its display title; the two nulls leave the remaining arguments
		// unset.
		activity.setSearchResultsFragment(1, "Port-Lanvec (29)", null, null);
		idle();
		Fragment results = shownFragment(activity);
		waitFor("the results", () -> screen(results.getView()).contains("2 annonces"));
		// Counting the requests before the tap lets the later subList pick exactly the ones the
		// map sends.
		int sent = server().getRequests().size();
		results.getView().findViewById(R.id.button_map).performClick();
		idle();
		Fragment map = shownFragment(activity);
		assertTrue(map instanceof MapFragment);
		// The header's back button is made a cancel button, and its word follows.
		assertEquals(List.of("[image header_left_btn 32x32 #c62828]", "Annuler", "Carte"), screen(map.getView()).subList(0, 3));
		// Markers and the bubble are added as children of the view of the child fragment held in
		// R.id.map, so every lookup below searches this surface.
		ViewGroup surface = (ViewGroup) map.getChildFragmentManager().findFragmentById(R.id.map).getView();

		// Within 5 km of Port-Lanvec: itself only.
		View here = waitFor("its marker", () -> marker(surface, "Port-Lanvec (29)"));
		// The first request finds place 1's coordinates, and the second asks for markers around
		// them; radius=5 is the 5 km of the comment above.
		assertEquals(List.of("GET /RestGis/V1/places/1.json", "GET /RestApi/V1/coordonnees/48.07,-4.33.json?radius=5&size=50"),
				server().getRequests().subList(sent, sent + 2));
		here.performClick();
		// The bubble holds the title and the listing count on two lines.
		assertEquals("Port-Lanvec (29)\n2 annonces", bubble(surface).getText().toString());

		// A move after the tap searches the new area, wider at this zoom: Kerzivan shows.
		drag(surface);
		View kerzivan = waitFor("the next marker", () -> marker(surface, "Kerzivan (29)"));
		kerzivan.performClick();
		assertEquals("Kerzivan (29)\n1 annonces", bubble(surface).getText().toString());
		// Tapping the open bubble, not the marker, is what leaves the map for that place's
		// results.
		bubble(surface).performClick();
		idle();
		Fragment next = shownFragment(activity);
		// A fresh results fragment is required, not the first list shown again.
		assertTrue(next instanceof SearchResultsFragment && next != results);
		waitFor("Kerzivan's results", () -> screen(next.getView()).containsAll(List.of("Kerzivan (29)", "1 annonces",
				"Camping des Dunes")));
	}

	/**
	 * Returns the first ImageView child whose content description equals title, or null while no
	 * such marker exists yet, which keeps waitFor waiting.
	 */
	private static View marker(ViewGroup surface, String title) {
		for (int i = 0; i < surface.getChildCount(); i++)
			if (surface.getChildAt(i) instanceof ImageView && title.equals(surface.getChildAt(i).getContentDescription()))
				return surface.getChildAt(i);
		return null;
	}

	/**
	 * Returns the first TextView child, or null when no bubble is open.
	 */
	private static TextView bubble(ViewGroup surface) {
		for (int i = 0; i < surface.getChildCount(); i++)
			if (surface.getChildAt(i) instanceof TextView)
				return (TextView) surface.getChildAt(i);
		return null;
	}

	/** A finger drag of 40 px across an empty corner of the map. */
	private static void drag(View surface) {
		// All three events share the down time t and are 50 ms apart, and x moves from 5 to 45 at
		// y 5, which gives the 40 px horizontal drag.
		long t = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 45, 5, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 45, 5, 0));
	}
}
