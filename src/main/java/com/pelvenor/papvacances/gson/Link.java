package com.pelvenor.papvacances.gson;

/**
 * A link of a `_links` block.
 */
public class Link {

	private String href;

	public Link(String href) {
		super();
		this.href = href;
	}

	public String getHref() {
		return href;
	}

	@Override
	public String toString() {
		return "Link [href=" + href + "]";
	}
}
