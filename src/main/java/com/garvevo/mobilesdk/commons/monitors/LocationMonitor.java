package com.garvevo.mobilesdk.commons.monitors;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.garvevo.mobilesdk.commons.location.LocationProviderType;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Reports the current position of the user. The "ACCESS_FINE_LOCATION" or "ACCESS_COARSE_LOCATION"
 * permission must be granted.
 * It provides last known location and updates location on location changes.
 *
 */
public class LocationMonitor {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(LocationMonitor.class);

    /**
     * Static, so the last location is shared by all monitors.
     */
    private static Location lastKnownLocation = null;
	final int INTERVAL = 1000;
	private boolean allowLocationServices = false;
	private boolean isRegistered = false;
	private boolean isDestroyed = false;
    private LocationManager locationManager;
    private LocListener gpsLocationProvider;
    private LocListener networkLocationProvider;
    private LocationMonitorListener proxy;

    /**
     * Copy-on-write set: listeners may be added or removed while a notification loop is iterating,
     * and each listener is held at most once.
     */
    private Set<LocationMonitorListener> listeners = new CopyOnWriteArraySet<LocationMonitorListener>();

    public interface LocationMonitorListener {
        void onLocationReceived(Location location);
        void onLocationFailed();
        void onProviderStateChanged(LocationProviderType locationServiceType, boolean enabled);
    }

    /**
     * The Constructor.
     *
     * @param context - Information about the current state of the application.
     */
    public LocationMonitor(Context context) {
    	
        // The proxy forwards every provider event to all registered listeners.
        this.proxy = new LocationMonitorListener() {

            @Override
            public void onLocationFailed() {
                for(LocationMonitorListener listener : listeners) {
                    listener.onLocationFailed();
                }
            }

            @Override
            public void onLocationReceived(Location location) {
                for(LocationMonitorListener listener : listeners) {
                    listener.onLocationReceived(location);
                }
            }

            @Override
            public void onProviderStateChanged(LocationProviderType locationServiceType, boolean enabled) {
                for(LocationMonitorListener listener : listeners) {
                    listener.onProviderStateChanged(locationServiceType, enabled);
                }
            }
        };
    	
    	if(!isRegistered && !isDestroyed){
	        boolean fineLocationPermission = hasFineLocationPermission(context);
	        boolean coarseLocationPermission = hasCoarseLocationPermission(context);
	        // Without either permission no LocationManager is fetched and no provider listeners
	        // exist, so starting the monitor registers nothing.
	        if (!fineLocationPermission && !coarseLocationPermission) {
	            allowLocationServices = false;
	            LOGGER.d("Locations can not be provided to the ad container without the ACCESS_FINE_LOCATION permission.");
	        } else {
	            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	            // GPS needs the fine permission; the network provider is created with the coarse
	            // permission. Each is used only if the device has that provider.
	            if(fineLocationPermission && locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
	                gpsLocationProvider = new LocListener(LocationManager.GPS_PROVIDER);
	            }
	            if(coarseLocationPermission && locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
	                networkLocationProvider = new LocListener(LocationManager.NETWORK_PROVIDER);
	            }
	            allowLocationServices = true;
	        }
    	}
    }

    private boolean hasFineLocationPermission(Context context) {
        return context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCoarseLocationPermission(Context context) {
        return context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds the given listener to the {@link LocationMonitor}.
     * Starts the monitor.
     *
     * @param listener the listener to be added
     */
    public void registerListener(LocationMonitorListener listener) {
    	// Ignored after stopMonitor, since the monitor cannot be restarted.
    	if(!isDestroyed){
	    	startMonitor();
	    	listeners.add(listener);
    	}
    }

    /**
     * Checks if the location services are available.
     * @return true if the location services are available; otherwise false.
     */
	public boolean areLocationServicesAvailable() {
		return allowLocationServices;
	}

    /**
     * Removes the given listener from the {@link LocationMonitor}.
     *
     * @param listener the listener to be removed
     */
    public void removeListener(LocationMonitorListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the monitoring. The monitoring should be started only from the internal code.
     */
    public synchronized void startMonitor() {
    	
    	try {
			// isRegistered becomes true if at least one provider listener exists; starting twice
			// requests updates again for the same listener.
			if(gpsLocationProvider != null) {
				gpsLocationProvider.start();
				isRegistered = true;
			}
			if(networkLocationProvider != null) {
				networkLocationProvider.start();
				isRegistered = true;
			}

			if(isRegistered)
				LOGGER.d("LocationMonitor started.");

		} catch(Exception e){
			LOGGER.w("Exception in LocationMonitor.", e);
		}
    }

    /**
     * Stops the monitoring. The monitoring should be stopped only from the internal code.
     */
    public synchronized void stopMonitor() {
    	
    	try {
    		// Marked destroyed before anything else, so even a monitor that never registered
    		// rejects later listeners.
    		isDestroyed = true;
    		if(isRegistered){
    			isRegistered = false;
    			
		        if(gpsLocationProvider != null) {
		            gpsLocationProvider.stop();
		        }
		        if(networkLocationProvider != null) {
		            networkLocationProvider.stop();
		        }
		        LOGGER.d("LocationMonitor stopped.");
    		}

		} catch(Exception e){
			LOGGER.w("Exception in LocationMonitor.", e);
		}
    }

    private class LocListener implements LocationListener {
        
    	private String provider;
    	
    	private LocListener(final String provider ) {
    		this.provider = provider;
    	}
    	
        @Override
        public void onLocationChanged(Location location) {
        	// Listeners are notified before the stored location is updated, so reading
        	// getLastKnownLocation inside the callback still returns the previous value.
        	proxy.onLocationReceived(location);
    		lastKnownLocation = location;            
        }

        @Override
        public void onProviderDisabled(String provider) {
        	// Any provider name containing the GPS name maps to GPS; every other name maps to
        	// NETWORK.
        	if(provider.contains(LocationManager.GPS_PROVIDER)) {
        		proxy.onProviderStateChanged(LocationProviderType.GPS, false);
        	} else {
        		proxy.onProviderStateChanged(LocationProviderType.NETWORK, false);
        	}
        }

        @Override
        public void onProviderEnabled(String provider) {
        	if(provider.contains(LocationManager.GPS_PROVIDER)) {
        		proxy.onProviderStateChanged(LocationProviderType.GPS, true);
        	} else {
        		proxy.onProviderStateChanged(LocationProviderType.NETWORK, true);
        	}
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        	// Only OUT_OF_SERVICE is reported; other statuses are ignored.
        	if(status == LocationProvider.OUT_OF_SERVICE) {
        		proxy.onLocationFailed();
        	}
        }
        
        public void start(){
        	try {
                if (locationManager != null) {
                    // Zero time and zero distance ask for every update the provider delivers. An
                    // unknown provider throws and is only logged.
                    locationManager.requestLocationUpdates(provider, 0L, 0.0F, this);
                }
        	} catch(IllegalArgumentException e) {
        		LOGGER.w("Provider "+provider+" not existent on this device.");
        	}
    	}
        
        public void stop(){
    		locationManager.removeUpdates(this);
    	}
    }

    /**
    * Returns the last known location.
    * 
    * <p>
    * If no location has been received yet, the last known location of the NETWORK_PROVIDER is used.
    * </p>
    * 
    * @return The Location or null if no location could be obtained.
    **/
   public Location getLastKnownLocation() {
        // Only when nothing has been received yet does this fall back to the network provider's
        // last fix, and that fix is kept as the stored location.
        if (lastKnownLocation == null && locationManager != null && locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
        	lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return lastKnownLocation;
    }

    /**
     * Starts the LocationService provided by {@link LocationManager#NETWORK_PROVIDER}.
     */
    public void startNetworkLocation() {
    	// Creates the network listener on demand if none exists and starts it. Marked registered,
    	// so stopMonitor removes it.
    	if(networkLocationProvider == null)
    		networkLocationProvider = new LocListener(LocationManager.NETWORK_PROVIDER);
    	networkLocationProvider.start();
    	isRegistered = true;
    }

}
