package com.garvevo.mobilesdk.publisher.bridge.js;

import org.json.JSONObject;

/**
 * JavaScript snippets injected into rich media pages.
 */
public class JavaScriptLibrary {

	private JavaScriptLibrary() {
	}

	/**
	 * @param message what went wrong
	 * @param action the MRAID method that failed, e.g. "storePicture"
	 * @return a statement that fires the page's MRAID error event with the message and action
	 */
	public static String getFireErrorEventJS(String message, String action) {
		return "mraid.fireErrorEvent(" + JSONObject.quote(message) + ", " + JSONObject.quote(action) + ");";
	}
}
