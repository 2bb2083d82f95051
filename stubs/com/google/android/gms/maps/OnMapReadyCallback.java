/*
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps), not on Maven
 * Central.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
