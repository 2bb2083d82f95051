/*
 * Stores a map centre and zoom level; Place holds one when its position comes in a coords block
 * rather than in flat fields.
 */
package com.pelvenor.papvacances.gson;

/**
 * A map position: centre and zoom.
 */
public class Coords {

	private double lat;
	private double lng;
	private float zoom;

	public Coords(double lat, double lng, float zoom) {
		super();
		this.lat = lat;
		this.lng = lng;
		this.zoom = zoom;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public float getZoom() {
		return zoom;
	}

	@Override
	public String toString() {
		return "Coords [lat=" + lat + ", lng=" + lng + ", zoom=" + zoom + "]";
	}
}
