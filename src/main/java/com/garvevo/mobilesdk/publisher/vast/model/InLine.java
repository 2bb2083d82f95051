/*
 * Holds the creatives read from one inline ad; VastRequester fills the list with only the
 * non-linear creatives it finds.
 */
package com.garvevo.mobilesdk.publisher.vast.model;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;

import java.util.List;

/**
 * The content of an inline ad.
 */
public class InLine {

	private final List<Creative> creatives;

	public InLine(List<Creative> creatives) {
		this.creatives = creatives;
	}

	public List<Creative> getCreatives() {
		return creatives;
	}
}
