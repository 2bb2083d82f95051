package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.Resource;

/**
 * One non-linear ad: its size, what it shows and where a click leads.
 */
public class NonLinear {

	private final int width;
	private final int height;
	private final Resource resource;
	private final String nonLinearClickThrough;

	public NonLinear(int width, int height, Resource resource, String nonLinearClickThrough) {
		this.width = width;
		this.height = height;
		this.resource = resource;
		this.nonLinearClickThrough = nonLinearClickThrough;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Resource getResource() {
		return resource;
	}

	/**
	 * @return the URL a click opens, or null
	 */
	public String getNonLinearClickThrough() {
		return nonLinearClickThrough;
	}
}
