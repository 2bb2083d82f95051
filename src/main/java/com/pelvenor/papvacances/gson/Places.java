/*
 * Plain mutable holder. The constructor takes every field at once, and each getter and setter pair
 * reads or replaces one field without validation or copying. Nested objects (Links, Embeded,
 * Parameters, FilterMain, Locations) are held by reference, so changes made through them show up
 * here. toString walks all fields and delegates to each nested object's own toString.
 */
package com.pelvenor.papvacances.gson;

import java.util.Arrays;

public class Places {

	private Links _links;
	private Embeded _embedded;
	private Parameters params;
	private FilterMain filter;
	private int radius;
	private float lat;
	private float lng;
	private int size;
	private int page;
	private int count;
	private int nb_pages;
	/**
	 * The array is kept as the caller's reference, and getLocalisations returns that same array,
	 * so a caller's edits to its elements change this object.
	 */
	private Locations localisations[];

	/**
	 * Accepts nulls and any numbers. Nothing ties count, page, size or nb_pages together, so their
	 * consistency depends on whoever builds the object.
	 */
	public Places(Links links, Embeded embeded, Parameters params,
			FilterMain filter, int radius, float lat, float lng, int size,
			int page, int count, int nb_pages, Locations[] localisations) {
		super();
		_links = links;
		_embedded = embeded;
		this.params = params;
		this.filter = filter;
		this.radius = radius;
		this.lat = lat;
		this.lng = lng;
		this.size = size;
		this.page = page;
		this.count = count;
		this.nb_pages = nb_pages;
		this.localisations = localisations;
	}

	public Links get_links() {
		return _links;
	}

	public void set_links(Links links) {
		_links = links;
	}

	public Embeded get_embedded() {
		return _embedded;
	}

	public void set_embedded(Embeded embeded) {
		_embedded = embeded;
	}

	public Parameters getParams() {
		return params;
	}

	public void setParams(Parameters params) {
		this.params = params;
	}

	public FilterMain getFilter() {
		return filter;
	}

	public void setFilter(FilterMain filter) {
		this.filter = filter;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getNb_pages() {
		return nb_pages;
	}

	public void setNb_pages(int nb_pages) {
		this.nb_pages = nb_pages;
	}

	public Locations[] getLocalisations() {
		return localisations;
	}

	public void setLocalisations(Locations[] localisations) {
		this.localisations = localisations;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each Locations element rather than the array identity, and prints
		// null when the array is null. Other null fields print as null through string
		// concatenation.
		return "Places [_links=" + _links + ", _embedded=" + _embedded
				+ ", params=" + params + ", filter=" + filter + ", radius="
				+ radius + ", lat=" + lat + ", lng=" + lng + ", size=" + size
				+ ", page=" + page + ", count=" + count + ", nb_pages="
				+ nb_pages + ", localisations=" + Arrays.toString(localisations) + "]";
	}

}
