package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * The outcome an ad view reports for its ad.
 */
public enum AdStatus {
	SUCCESS
}
