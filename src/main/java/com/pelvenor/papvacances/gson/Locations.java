package com.pelvenor.papvacances.gson;

/**
 * A destination on the map with its number of announces. A count of -1 marks the place the
 * map was opened from.
 */
public class Locations {

	private long id;
	private String title;
	private double lat;
	private double lng;
	private int count;
	private String href;

	public Locations(long id, String title, double lat, double lng, int count, String href) {
		super();
		this.id = id;
		this.title = title;
		this.lat = lat;
		this.lng = lng;
		this.count = count;
		this.href = href;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getCount() {
		return count;
	}

	public String getHref() {
		return href;
	}

	@Override
	public String toString() {
		return "Locations [id=" + id + ", title=" + title + ", lat=" + lat + ", lng=" + lng
				+ ", count=" + count + ", href=" + href + "]";
	}
}
