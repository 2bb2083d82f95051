package com.garvevo.mobilesdk.commons.location;

/**
 * The location providers the {@link com.garvevo.mobilesdk.commons.monitors.LocationMonitor} watches.
 */
public enum LocationProviderType {
	GPS, NETWORK
}
