package com.garvevo.mobilesdk.publisher.vast.model.creatives;

/**
 * The VAST tracking events of a creative, named as in the document.
 */
public enum TrackingEventType {
	creativeView, start, firstQuartile, midpoint, thirdQuartile, complete, close
}
