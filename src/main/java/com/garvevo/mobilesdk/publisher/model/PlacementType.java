package com.garvevo.mobilesdk.publisher.model;

/**
 * Where an ad is placed: in the layout, or over the whole screen.
 */
public enum PlacementType {
	INLINE, INTERSTITIAL
}
