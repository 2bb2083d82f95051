package com.garvevo.mobilesdk.commons.monitors;

import android.content.Context;

/**
 * Creates and owns the network and location monitors shared by an SDK component.
 */
public class DeviceMonitors {

	private NetworkMonitor networkMonitor;
	private LocationMonitor locationMonitor;
	private boolean destroyed = false;

	public DeviceMonitors(Context context) {
		create(context);
	}

	private void create(Context context) {
		networkMonitor = new NetworkMonitor(context);
		locationMonitor = new LocationMonitor(context);
	}

	public NetworkMonitor getNetworkMonitor() {
		return networkMonitor;
	}

	public LocationMonitor getLocationMonitor() {
		return locationMonitor;
	}

	/**
	 * Stopped monitors cannot restart, so after {@link #destroy()} fresh ones are made.
	 */
	public synchronized void reload(Context context) {
		if (destroyed) {
			create(context);
			destroyed = false;
		}
	}

	public synchronized void destroy() {
		networkMonitor.stopListeningNetworkState();
		locationMonitor.stopMonitor();
		destroyed = true;
	}
}
