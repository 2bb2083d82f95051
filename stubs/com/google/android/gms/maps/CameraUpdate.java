/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps), not on Maven Central: a
 * new centre, with a new zoom or none (keep the current one).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
