package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;

/**
 * Receives what happens to a {@link NonLinearOverlay}.
 */
public interface NonLinearOverlayCallback {

	void onTrackingEvent(TrackingEventType event, NonLinearOverlay overlay);

	void onClose(NonLinearOverlay overlay);

	/**
	 * The ad content could not be loaded. Called on the UI thread or on a loader thread.
	 */
	void onFailed(NonLinearOverlay overlay);

	/**
	 * The ad was clicked; the callback opens the click-through.
	 */
	void onExternalBrowserLaunched(NonLinearOverlay overlay);
}
