/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model), not on Maven Central.
 * Only the members the app calls, plus the getters the map draws it with. Each change is reported
 * to the map that holds the marker.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	/**
	 * The map side of a marker: it redraws on changes and knows which info window is open.
	 */
	public interface Host {
		void onMarkerChanged(Marker marker);

		void onMarkerRemoved(Marker marker);

		void showInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final Host host;
	private final String title;
	private final int iconResId;
	private LatLng position;
	private String snippet;
	private boolean visible;

	public Marker(Host host, MarkerOptions options) {
		this.host = host;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.iconResId = options.getIconResId();
		this.visible = options.isVisible();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
		host.onMarkerChanged(this);
	}

	public int getIconResId() {
		return iconResId;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		host.onMarkerChanged(this);
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return host.isInfoWindowShown(this);
	}

	public void remove() {
		host.onMarkerRemoved(this);
	}
}
