/*
 * Tests the device monitors under Robolectric. Each test builds one monitor on the application
 * context, registers a listener that appends a short string to calls, and drives it through
 * broadcasts or the shadow location and sensor managers. It then compares calls with the expected
 * sequence. The broadcast helper idles the main looper after sending, so that receivers have run
 * before any assertion.
 */
package com.garvevo.mobilesdk.commons.monitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;

import com.garvevo.mobilesdk.commons.location.LocationProviderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper; idling it delivers the broadcast at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkListenersHearOnlyAvailabilityFlips() {
        NetworkMonitor monitor = new NetworkMonitor(app);
        monitor.registerNetworkMonitorListener(connected -> calls.add("network " + connected));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network is connected, so this broadcast changes nothing and adds no call.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(null);
        // Going from connected to no network is the single flip, giving "network false"; the
        // repeat broadcast below is the same state and adds nothing.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("offline", monitor.getNetworkType());
        monitor.stopListeningNetworkState();
        // After stopListeningNetworkState, broadcasts no longer reach the listener.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(List.of("network false"), calls);
    }

    @Test
    public void locationMonitorForwardsProviderEventsAndKeepsTheLastFix() {
        // Fine location permission lets the monitor use the GPS provider, so location services
        // count as available.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        LocationMonitor monitor = new LocationMonitor(app);
        monitor.registerListener(new LocationMonitor.LocationMonitorListener() {
            @Override
            public void onLocationReceived(Location location) {
                calls.add("location " + location.getLatitude());
            }

            @Override
            public void onLocationFailed() {
                calls.add("failed");
            }

            @Override
            public void onProviderStateChanged(LocationProviderType type, boolean enabled) {
                calls.add(type + " " + enabled);
            }
        });
        assertTrue(monitor.areLocationServicesAvailable());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.5);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling runs the location and provider callbacks queued on the main looper; their order
        // is not checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.toString(), calls.contains("location 43.5") && calls.contains("GPS false"));
        assertEquals(43.5, monitor.getLastKnownLocation().getLatitude(), 0);
    }

    @Test
    public void stoppingTheLocationMonitorRemovesTheNetworkListenerStartedAlone() {
        // Only coarse permission is granted, and only the network provider is started, so exactly
        // one update listener is registered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        LocationMonitor monitor = new LocationMonitor(app);
        monitor.startNetworkLocation();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        monitor.stopMonitor();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void sensorMonitorFansEventsOutUntilStopped() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager has no sensors until one is added, so the accelerometer must
        // exist before the monitor is built.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        SensorMonitor monitor = new SensorMonitor(app);
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                calls.add("sensor " + event.values[0]);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        monitor.registerAccelerometerListener(listener, SensorManager.SENSOR_DELAY_NORMAL);
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {9.5f, 0, 0}).build();
        shadowOf(sm).sendSensorEventToListeners(event);
        monitor.stopMonitors();
        // Sent after stopMonitors, so this event must not reach the listener, leaving a single
        // call.
        shadowOf(sm).sendSensorEventToListeners(event);
        assertEquals(List.of("sensor 9.5"), calls);
    }

    @Test
    public void orientationScreenAndStorageMonitorsHearTheirBroadcasts() {
        OrientationChangeMonitor orientation = new OrientationChangeMonitor(app);
        orientation.registerListener(code -> calls.add("orientation " + code));
        // ROTATION_90 is expected to be reported as 270; the second configuration broadcast keeps
        // the same rotation and adds no call.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        broadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        broadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));

        ScreenEventsMonitor screen = new ScreenEventsMonitor(app);
        screen.registerListener(new ScreenEventsMonitor.ScreenEventListener() {
            @Override
            public void onScreenOff() {
                calls.add("off");
            }

            @Override
            public void onScreenOn() {
                calls.add("on");
            }
        });
        // Screen off and on must reach the listener in the order sent.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));

        ExternalStorageMonitor storage = new ExternalStorageMonitor(app);
        storage.setStorageChangedCallback((available, writeable) -> calls.add("storage " + available + " " + writeable));
        // Mounted read-only is expected as available but not writeable, and removed as neither.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        broadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));

        assertEquals(List.of("orientation 270", "off", "on", "storage true false", "storage false false"), calls);
    }
}
