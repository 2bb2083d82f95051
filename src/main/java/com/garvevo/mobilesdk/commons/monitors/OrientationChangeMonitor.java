package com.garvevo.mobilesdk.commons.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class is responsible for registering and receiving orientation changes
 * Any broadcast receiver that is part of this monitor must be registered and unregistered with
 * the same context (or else an exception would be thrown).
 */
public class OrientationChangeMonitor extends BroadcastReceiver {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(OrientationChangeMonitor.class);

    private Context context;

    private boolean isRegistered = false;

    private boolean isDestroyed = false;

    private Set<OrientationChangedListener> listeners =
            new CopyOnWriteArraySet<>();

    public interface OrientationChangedListener {
        /**
         * Result code of the orientation in degrees: 0, 90, 180 or 270, -1 if unknown.
         *
         * @param reslutCode the new orientation
         */
        void onOrientationChanged(int reslutCode);
    }

    private WindowManager mWindowManager;

    /**
     * Starts at 0. If the first configuration change happens at rotation 0, nobody is notified.
     */
    private int mLastOrientation;

    OrientationChangeMonitor(Context context) {
        this.context = context;

        DisplayMetrics mDisplayMetric = new DisplayMetrics();
        mWindowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetric);
    }

    /**
     * Call this method in order to enable monitoring
     */
    public synchronized void startMonitor() {
        try {
            // isDestroyed is never reset, so once stopped this monitor ignores start requests.
            if (!isRegistered && !isDestroyed) {
                context.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
                isRegistered = true;
                LOGGER.d("OrientationChangeMonitor started.");
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in OrientationChangeMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in OrientationChangeMonitor.", e);
        }
    }

    /**
     * Call this method in order to disable monitoring
     */
    public synchronized void stopMonitor() {
        try {
            //Set flag to true to prevent this monitor to continue working.
            isDestroyed = true;
            if (isRegistered) {
                // Cleared before unregistering, so a failed unregister still leaves the monitor
                // marked as not registered.
                isRegistered = false;
                //Clean listeners array of callback from App code to release memory
                listeners.clear();
                //Unregister the receiver
                context.unregisterReceiver(this);
                LOGGER.d("OrientationChangeMonitor stopped.");
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in OrientationChangeMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in OrientationChangeMonitor.", e);
        }
    }

    /**
     * Has no effect after stopMonitor. The receiver starts before the listener is added, and
     * duplicates are kept once.
     */
    public void registerListener(OrientationChangedListener orientationChangeListener) {
        if (!isDestroyed) {
            startMonitor();
            listeners.add(orientationChangeListener);
        }
    }

    public void removeListener(OrientationChangedListener orientationChangeListener) {
        listeners.remove(orientationChangeListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Configuration changes also cover locale, keyboard and similar events. Listeners are
        // called only when the computed rotation differs from the last one notified.
        if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
            int newOrientation = getOrientation();
            if (newOrientation != mLastOrientation) {
                //the orientation has changed. notify the listeners
                mLastOrientation = newOrientation;
                for (OrientationChangedListener listener : listeners) {
                    listener.onOrientationChanged(mLastOrientation);
                }
            }
        }
    }

    /**
     * Maps display rotation to degrees. ROTATION_90 becomes 270 and ROTATION_270 becomes 90, 0 and
     * 180 keep their values, and anything else gives -1.
     */
    private int getOrientation() {
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        int result;
        switch (rotation) {
            case Surface.ROTATION_0:
                result = 0;
                break;
            case Surface.ROTATION_90:
                result = 270;
                break;
            case Surface.ROTATION_180:
                result = 180;
                break;
            case Surface.ROTATION_270:
                result = 90;
                break;
            default:
                result = -1;
        }
        LOGGER.d("getOrientation: " + result);
        return result;
    }

}
