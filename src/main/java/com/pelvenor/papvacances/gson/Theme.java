package com.pelvenor.papvacances.gson;

/**
 * A home screen theme: its images and, in its self link, the query of its results.
 */
public class Theme {

	private Links _links;
	private Images images;

	public Theme(Links _links, Images images) {
		super();
		this._links = _links;
		this.images = images;
	}

	public Links get_links() {
		return _links;
	}

	public Images getImages() {
		return images;
	}

	@Override
	public String toString() {
		return "Theme [_links=" + _links + ", images=" + images + "]";
	}
}
