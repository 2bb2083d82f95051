/*
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model), not on Maven
 * Central: the drawable resource a marker is drawn with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
