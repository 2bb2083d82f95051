package com.garvevo.mobilesdk.publisher.view.internal;

/**
 * What the rich media controllers call back on the view that shows the ad page.
 */
public interface RichMediaViewCallback {

	/**
	 * Runs the script in the ad page.
	 */
	void injectJavaScript(String script);
}
