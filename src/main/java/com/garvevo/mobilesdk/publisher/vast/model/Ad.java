package com.garvevo.mobilesdk.publisher.vast.model;

/**
 * One ad of a VAST document.
 */
public class Ad {

	private final InLine inLine;

	public Ad(InLine inLine) {
		this.inLine = inLine;
	}

	/**
	 * @return the ad's inline content, or null for a wrapper ad
	 */
	public InLine getInLine() {
		return inLine;
	}
}
