package com.garvevo.mobilesdk.publisher.bridge.controllers;

/**
 * Shared types of the rich media controllers.
 */
public class Controller {

	/**
	 * A size in pixels.
	 */
	public static class Dimensions {
		public int width;
		public int height;
	}
}
