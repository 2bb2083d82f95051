package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * The kind of content an ad view shows.
 */
public enum AdType {
	MEDIATION
}
