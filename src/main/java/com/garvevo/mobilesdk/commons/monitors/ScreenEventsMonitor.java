package com.garvevo.mobilesdk.commons.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class is responsible for registering and receiving screen off and on events
 * Any broadcast receiver that is part of this monitor must be registered and unregistered with
 * the same context (or else an exception would be thrown).
 */
public class ScreenEventsMonitor {

    /**
     * Screen on and off are delivered through one inner receiver, so one unregister call removes
     * both filter registrations.
     */
    private static final SDKLogger LOGGER = SDKLogger.getInstance(ScreenEventsMonitor.class);

    private boolean isRegistered = false;

    private Context context;

    private boolean isDestroyed = false;

    public interface ScreenEventListener {
        void onScreenOff();

        void onScreenOn();
    }

    private Set<ScreenEventListener> listeners = new CopyOnWriteArraySet<>();

    public ScreenEventsMonitor(Context context) {
        this.context = context;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Throws on a broadcast without an action. The catch below only logs it.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    // A listener that throws ends this loop, and later listeners miss the event.
                    for (ScreenEventListener listener : listeners) {
                        listener.onScreenOff();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    for (ScreenEventListener listener : listeners) {
                        listener.onScreenOn();
                    }
                }
            } catch (Exception e) {
                LOGGER.w("Exception in ScreenEventsMonitor.", e);
            }
        }
    };

    /**
     * Call this method in order to enable monitoring
     */
    public synchronized void startMonitor() {
        try {
            // isDestroyed is never reset, so after stopMonitor this never registers again.
            if (!isRegistered && !isDestroyed) {
                // Two filters on the same receiver. unregisterReceiver drops both at once.
                context.registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                context.registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
                isRegistered = true;
                LOGGER.d("ScreenEventsMonitor started.");
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in ScreenEventsMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in ScreenEventsMonitor.", e);
        }
    }

    /**
     * Call this method in order to disable monitoring
     */
    public synchronized void stopMonitor() {
        try {
            //Set flag to true to prevent this monitor to continue working.
            isDestroyed = true;
            // Listeners are only cleared if the receiver was registered.
            if (isRegistered) {
                //Clean listeners array of callback from App code to release memory
                listeners.clear();
                isRegistered = false;
                //Unregister the receiver
                context.unregisterReceiver(broadcastReceiver);
                LOGGER.d("ScreenEventsMonitor stopped.");
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in ScreenEventsMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in ScreenEventsMonitor.", e);
        }
    }

    public void registerListener(ScreenEventListener screenEventsListener) {
        if (!isDestroyed) {
            try {
                //will start monitor only if it hasn't been started yet
                startMonitor();
                // Added even if startMonitor failed, because startMonitor only logs its own
                // errors.
                listeners.add(screenEventsListener);
            } catch (Exception e) {
                LOGGER.w("Exception in ScreenEventsMonitor.", e);
            }
        }
    }

    public void removeListener(ScreenEventListener screenEventsListener) {
        try {
            listeners.remove(screenEventsListener);
        } catch (Exception e) {
            LOGGER.w("Exception in ScreenEventsMonitor.", e);
        }
    }
}
