/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps), not on Maven Central: only
 * the gestures switch, which the map's drag reads.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	boolean gesturesEnabled = true;

	public void setAllGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}
}
