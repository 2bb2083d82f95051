/*
 * Tracks whether the device has an active connection and what kind of network it is on, and tells
 * registered listeners when connectivity flips. Registering the first listener registers this
 * object for connectivity broadcasts and takes a baseline reading. Each broadcast then recomputes
 * availability and network type, and notifies listeners only if availability changed.
 * stopListeningNetworkState unregisters the receiver and permanently blocks any further start or
 * registration.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkMonitor extends BroadcastReceiver {

    private static SDKLogger LOGGER = SDKLogger.getInstance(NetworkMonitor.class);

    /**
     * Starts false and is overwritten by each updateInternetAvailability call, so it holds the
     * result of the most recent check.
     */
    private AtomicBoolean networkAvailable = new AtomicBoolean();

    private ConnectivityManager mConnectivityManager;

    /**
     * Makes the very first availability check report a change even if the value stayed false.
     */
    private boolean firstCall = true;

    private String networkType;

    private Context context;

    public interface NetworkMonitorListener {
        void onNetworkStateChanged(boolean connected);
    }

    /**
     * Copy-on-write lets onReceive iterate while listeners are added or removed, and adding the
     * same listener twice keeps one entry.
     */
    private CopyOnWriteArraySet<NetworkMonitorListener> networkMonitorListeners = new CopyOnWriteArraySet<>();

    NetworkMonitor(Context context) {
        this.context = context;
        this.mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Starts the receiver before adding the listener. Once stopListeningNetworkState has run,
     * calls are ignored for good.
     */
    public void registerNetworkMonitorListener(NetworkMonitorListener networkMonitorListener) {
        if (!isDestroyed) {
            startListeningNetworkState();
            networkMonitorListeners.add(networkMonitorListener);
        }
    }

    /**
     * Does not unregister the receiver, even when the set becomes empty.
     */
    public void removeNetworkMonitorListener(NetworkMonitorListener networkMonitorListener) {
        networkMonitorListeners.remove(networkMonitorListener);
    }

    /**
     * Computed lazily on first use. Afterwards it is refreshed only by onReceive.
     */
    public String getNetworkType() {
        if (networkType == null) {
            updateNetworkType();
        }
        if (networkType == null) {
            //fall back to wifi
            networkType = "wifi";
        }
        return networkType;
    }

    private void updateNetworkType() {
        LOGGER.d("Updating the network type...");
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        // Default for an active network whose type is neither mobile nor wifi, such as ethernet.
        networkType = "unknown";
        if (activeNetwork == null) {
            networkType = "offline";
        } else {
            NetworkInfo.State networkState = activeNetwork.getState();
            switch (networkState) {
                case UNKNOWN:
                    networkType = "unknown";
                    break;
                case DISCONNECTED:
                    networkType = "offline";
                    break;
                // Covers the remaining states, such as connected or connecting. Only these branch
                // on the network's transport type.
                default:
                    int networkTypeInt = activeNetwork.getType();
                    if (networkTypeInt == ConnectivityManager.TYPE_MOBILE) {
                        networkType = "cell";
                    } else if (networkTypeInt == ConnectivityManager.TYPE_WIFI) {
                        networkType = "wifi";
                    }
                    break;
            }
        }
        LOGGER.d("Network type: " + networkType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Runs before the type refresh, and its return value alone decides whether listeners
            // are called.
            boolean isInternetAvailableChanged = updateInternetAvailability();
            LOGGER.d("Connectivity changed. Network available: " + networkAvailable.get());
            // The type is refreshed on every broadcast, even when availability did not change.
            updateNetworkType();
            if (!networkMonitorListeners.isEmpty() && (isInternetAvailableChanged)) {
                //if we have any listeners and state changed
                LOGGER.d("Notifying listeners.");
                for (NetworkMonitorListener listener : networkMonitorListeners) {
                    listener.onNetworkStateChanged(networkAvailable.get());
                }
            } else {
                LOGGER.d("Skipping listeners notification, connectivity has the same state.");
            }
        } catch (Exception e) {
            LOGGER.w("Exception in NetworkMonitor.", e);
        }
    }

    private boolean isRegistered = false;
    private boolean isDestroyed = false;


    /**
     * Listen for network state changes
     */
    synchronized public void startListeningNetworkState() {
        // The isRegistered check keeps repeated listener registrations from registering the
        // receiver more than once.
        try {
            //check isRegistered in order to no re-register empty receiver
            if (!isRegistered && !isDestroyed) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(this, intentFilter);
                // Taken right after registering so later broadcasts compare against a real
                // baseline. This also uses up firstCall, so onReceive notifies only on true
                // transitions.
                updateInternetAvailability();
                isRegistered = true;
                LOGGER.d("NetworkMonitor started: " + this.hashCode());
            }
        } catch (IllegalArgumentException e) {
            LOGGER.w("Exception in NetworkMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in NetworkMonitor.", e);
        }
    }

    public synchronized void stopListeningNetworkState() {
        try {
            // Set before the isRegistered check, so a monitor that was never started is also
            // blocked from starting later.
            isDestroyed = true;
            if (isRegistered) {
                context.unregisterReceiver(this);
                isRegistered = false;
                LOGGER.d("NetworkMonitor stopped.");
            }
        } catch (IllegalArgumentException e) {
            LOGGER.w("Exception in NetworkMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in NetworkMonitor.", e);
        }
    }

    /**
     * Check for whether the device is connected to network or not.
     *
     * @return true if the device is connected to any network
     */
    public boolean isDeviceConnected() {
        try {
            // Re-queries the system rather than trusting the last broadcast. This updates the
            // stored state, so a broadcast that follows may find no change and skip notifying
            // listeners.
            updateInternetAvailability();
            return networkAvailable.get();
        } catch (Exception e) {
            LOGGER.w("Exception in NetworkMonitor.", e);
            return false;
        }
    }

    /**
     * Updates the state of internet availability.
     *
     * @return true if AVAILABILITY was changed
     */
    private boolean updateInternetAvailability() {
        // Example: stored false, and the device now reports a connected active network, so the
        // value becomes true and this returns true. On any exception it returns false, so
        // listeners are not notified.
        try {
            boolean prevState = networkAvailable.get();
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                networkAvailable.set(true);
            } else {
                networkAvailable.set(false);
            }

            // On the first call the result is true even when both values are false.
            boolean availabilityChanged = firstCall || (prevState != networkAvailable.get());

            if (firstCall) {
                firstCall = false;
            }

            return availabilityChanged;
        } catch (Exception e) {
            LOGGER.w("Exception in NetworkMonitor.", e);
            return false;
        }
    }
}
