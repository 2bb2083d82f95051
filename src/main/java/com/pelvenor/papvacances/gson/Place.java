/*
 * Holds one destination as the server describes it, with its links block and a position that may
 * arrive either as flat lat, lng and zoom or nested in coords. Both forms are kept side by side
 * and nothing here chooses between them, so the caller decides which one holds the position, for
 * instance by checking coords for null.
 */
package com.pelvenor.papvacances.gson;

/**
 * A destination: places.json lists them, places/<id>.json gives one with its position. The
 * position is in lat, lng and zoom, or else in coords.
 */
public class Place {

	private long id;
	private String title;
	private String localisation;
	private Links _links;
	private double lat;
	private double lng;
	private float zoom;
	private Coords coords;

	public Place(long id, String title, String localisation, Links _links, double lat,
			double lng, float zoom, Coords coords) {
		super();
		this.id = id;
		this.title = title;
		this.localisation = localisation;
		this._links = _links;
		this.lat = lat;
		this.lng = lng;
		this.zoom = zoom;
		this.coords = coords;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLocalisation() {
		return localisation;
	}

	public Links get_links() {
		return _links;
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

	public Coords getCoords() {
		return coords;
	}

	@Override
	public String toString() {
		return "Place [id=" + id + ", title=" + title + ", localisation=" + localisation
				+ ", _links=" + _links + ", lat=" + lat + ", lng=" + lng + ", zoom=" + zoom
				+ ", coords=" + coords + "]";
	}
}
