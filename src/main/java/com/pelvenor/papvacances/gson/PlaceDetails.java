/*
 * Groups a Links object, an Embeded block, a Parameters object, a FilterMain, four ints (size,
 * page, count, nb_pages) and a title, set only by the nine-argument constructor or setters. No
 * method checks the ints against one another or against the Embeded arrays' lengths, so their
 * consistency rests on whoever builds the instance.
 */
package com.pelvenor.papvacances.gson;

public class PlaceDetails {

	private Links _links;
	private Embeded _embedded;
	/**
	 * Typed Parameters, which is a different type from the Params class in this package.
	 */
	private Parameters params;
	private FilterMain filter;
	/**
	 * size, page, count and nb_pages are primitive ints passed as four adjacent constructor
	 * arguments, so swapping two compiles and stores the numbers under the wrong names.
	 */
	private int size;
	private int page;
	private int count;
	private int nb_pages;
	private String title;

	public PlaceDetails(Links _links, Embeded _embedded, Parameters params,
			FilterMain filter, int size, int page, int count, int nb_pages,
			String title) {
		super();
		this._links = _links;
		this._embedded = _embedded;
		this.params = params;
		this.filter = filter;
		this.size = size;
		this.page = page;
		this.count = count;
		this.nb_pages = nb_pages;
		this.title = title;
	}

	public Links get_links() {
		return _links;
	}

	public void set_links(Links _links) {
		this._links = _links;
	}

	public Embeded get_embedded() {
		return _embedded;
	}

	public void set_embedded(Embeded _embedded) {
		this._embedded = _embedded;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "PlaceDetails [_links=" + _links + ", _embedded=" + _embedded
				+ ", params=" + params + ", filter=" + filter + ", size="
				+ size + ", page=" + page + ", count=" + count + ", nb_pages="
				+ nb_pages + ", title=" + title + "]";
	}

}
