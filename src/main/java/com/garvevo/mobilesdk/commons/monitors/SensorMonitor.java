/*
 * Shares one internal SensorEventListener between the device's first accelerometer and first
 * magnetic field sensor, and forwards every event to all listeners in a single set. As a result, a
 * listener added through either register method also receives the other sensor's events while both
 * are running. Registering starts the matching sensor if it is not already running. Removing the
 * last listener, through either remove method, stops both sensors. stopMonitors stops both and
 * refuses all later registrations.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Monitors the state of the accelerometer and magnetic field sensors.
 */
public class SensorMonitor {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SensorMonitor.class);

    /**
     * One set for both sensor kinds, so emptiness here is what decides when the sensors are
     * stopped.
     */
    private Set<SensorEventListener> listeners =
            new CopyOnWriteArraySet<>();

    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    private Sensor magneticSensor;

    /**
     * Set only by stopMonitors and never cleared, so register calls after it are ignored.
     */
    private boolean isDestroyed = false;

    private boolean isAccMonitorStarted = false;

    private boolean isMagneticMonitorStarted = false;

    /**
     * This object, not the callers' listeners, is what gets registered with SensorManager. Each
     * event is copied to every listener in the set.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            for (SensorEventListener listener : listeners) {
                listener.onSensorChanged(event);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            for (SensorEventListener listener : listeners) {
                listener.onAccuracyChanged(sensor, accuracy);
            }
        }
    };

    SensorMonitor(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The null check makes repeat calls do nothing, so the sampling period from the first
     * successful start stays in effect for all later registrations.
     */
    private synchronized void startAccelerometerMonitor(int sensorSamplingPeriodUS) {
        if (accelerometerSensor == null) {
            List<Sensor> accelerometers = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

            // On a device without an accelerometer nothing is registered, the flag stays false,
            // and the next registration queries again.
            if (accelerometers.size() > 0) {
                accelerometerSensor = accelerometers.get(0);
                sensorManager.registerListener(sensorEventListener, accelerometerSensor, sensorSamplingPeriodUS);
                isAccMonitorStarted = true;
                LOGGER.d("SensorMonitor Accelerometer monitoring started.");
            }
        }
    }

    /**
     * Clearing the sensor reference lets a later start look up and register the sensor again.
     */
    private synchronized void stopAccelerometerMonitor() {
        if (isAccMonitorStarted) {
            sensorManager.unregisterListener(sensorEventListener, accelerometerSensor);
            accelerometerSensor = null;
            isAccMonitorStarted = false;
            LOGGER.d("SensorMonitor Accelerometer monitoring stopped.");
        }
    }

    /**
     * Follows the same rules as the accelerometer start: only the first period applies, and a
     * missing sensor leaves the flag false.
     */
    private synchronized void startMagneticFieldMonitor(int sensorSamplingPeriodUS) {
        if (magneticSensor == null) {
            List<Sensor> magneticSensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

            if (magneticSensors.size() > 0) {
                magneticSensor = magneticSensors.get(0);
                sensorManager.registerListener(sensorEventListener, magneticSensor, sensorSamplingPeriodUS);
                isMagneticMonitorStarted = true;
                LOGGER.d("SensorMonitor Magnetic field monitoring started.");
            }
        }
    }

    private synchronized void stopMagneticFieldMonitor() {
        if (isMagneticMonitorStarted) {
            sensorManager.unregisterListener(sensorEventListener, magneticSensor);
            magneticSensor = null;
            isMagneticMonitorStarted = false;
            LOGGER.d("SensorMonitor Magnetic field monitoring stopped.");
        }
    }

    /**
     * The listener is added even if the device has no accelerometer, in which case it still
     * receives magnetic field events if that sensor is running.
     */
    public void registerAccelerometerListener(SensorEventListener sensorEventListener, int sensorSamplingPeriod) {
        if (!isDestroyed) {
            try {
                listeners.add(sensorEventListener);
                startAccelerometerMonitor(sensorSamplingPeriod);
            } catch (IllegalStateException e) {
                LOGGER.w("Exception in SensorMonitor.", e);
            } catch (Exception e) {
                LOGGER.w("Exception in SensorMonitor.", e);
            }
        }
    }

    public void removeAcclerometerListener(SensorEventListener sensorEventListener) {
        try {
            listeners.remove(sensorEventListener);
            // Stops both sensors, not just the accelerometer, because the set is shared. While any
            // listener of either kind remains, both keep running.
            if (listeners.isEmpty()) {
                stopAccelerometerMonitor();
                stopMagneticFieldMonitor();
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in SensorMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in SensorMonitor.", e);
        }
    }

    public void registerMagneticFieldListener(SensorEventListener magneticListener, int sensorSamplingPeriodUS) {
        if (!isDestroyed) {
            try {
                listeners.add(magneticListener);
                startMagneticFieldMonitor(sensorSamplingPeriodUS);
            } catch (IllegalStateException e) {
                LOGGER.w("Exception in SensorMonitor.", e);
            } catch (Exception e) {
                LOGGER.w("Exception in SensorMonitor.", e);
            }
        }
    }

    public void removeMagneticFieldListener(SensorEventListener magneticListener) {
        try {
            listeners.remove(magneticListener);
            // Same shared-set rule as removeAcclerometerListener. The stop order does not matter
            // because each stop is guarded by its own flag.
            if (listeners.isEmpty()) {
                stopMagneticFieldMonitor();
                stopAccelerometerMonitor();
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in SensorMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in SensorMonitor.", e);
        }
    }

    /**
     * Runs only once. Listeners stay in the set but receive nothing further, because the internal
     * listener is unregistered.
     */
    public synchronized void stopMonitors() {
        if (!isDestroyed) {
            isDestroyed = true;
            stopAccelerometerMonitor();
            stopMagneticFieldMonitor();
        }
    }

}
