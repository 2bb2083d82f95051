package com.pelvenor.papvacances;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code under Robolectric (robolectric.properties
 * registers both). Robolectric's built-in shadow looks the TabWidget up through the activity's
 * window, so a TabHost in a fragment's view, not attached yet in onCreateView, has none.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The built-in TabSpec shadow keeps the indicator to itself; the real TabHost needs it. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
