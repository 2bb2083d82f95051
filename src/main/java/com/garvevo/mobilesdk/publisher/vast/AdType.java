package com.garvevo.mobilesdk.publisher.vast;

/**
 * When a linear video ad plays, relative to the content.
 */
public enum AdType {
	PRE_ROLL, MID_ROLL, POST_ROLL
}
