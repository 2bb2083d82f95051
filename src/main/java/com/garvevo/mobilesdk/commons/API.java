package com.garvevo.mobilesdk.commons;

/**
 * The two SDKs sharing the commons.
 */
public enum API {
	PUBLISHER, ANALYTICS
}
