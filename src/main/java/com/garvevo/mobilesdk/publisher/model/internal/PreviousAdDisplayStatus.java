package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * How the placement's previous ad ended up on screen.
 */
public enum PreviousAdDisplayStatus {
	DISPLAY_SUCCESS
}
