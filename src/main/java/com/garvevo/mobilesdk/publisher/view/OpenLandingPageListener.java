package com.garvevo.mobilesdk.publisher.view;

/**
 * Listens for an ad opening its landing page.
 */
public interface OpenLandingPageListener {

	/**
	 * Handed to an owner that opens a landing page itself, without a modal screen.
	 */
	interface NonModalLandingPageHandlerCallback {
	}
}
