/*
 * Stand-in for the SlidingMenu library's activity base (com.jeremyfeinstein.slidingmenu.lib.app),
 * which no registry serves. Only the members the app calls. The menu layout is inflated into a
 * SlidingMenu added over the window's content, so its views (and fragment containers) are found
 * by findViewById.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	/**
	 * Call after setContentView: setContentView clears what is already in the content area.
	 */
	public void setBehindContentView(int layoutResId) {
		SlidingMenu menu = getSlidingMenu();
		menu.removeAllViews();
		getLayoutInflater().inflate(layoutResId, menu, true);
		if (menu.getParent() == null) {
			getWindow().addContentView(menu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null)
			slidingMenu = new SlidingMenu(this);
		return slidingMenu;
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
