/*
 * Checks the SDK's shared helpers under Robolectric: the version string and logger filtering and
 * prefixing, device and network information, the encrypted device ID file, the SafeAsyncTask
 * wrapper and lookup of the activity's content view. Each test builds its own objects. The logging
 * test changes a static log level and sets it back to verbose at the end.
 */
package com.garvevo.mobilesdk.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.garvevo.mobilesdk.commons.deviceinfo.DeviceIDProvider;
import com.garvevo.mobilesdk.commons.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.commons.threading.SafeAsyncTask;
import com.garvevo.mobilesdk.commons.utils.ContentViewProvider;
import com.garvevo.mobilesdk.commons.utils.SDKVersionProvider;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

    @Test
    public void loggerWritesMessagesFromTheConfiguredLevelOnWithTheVersionPrefix() {
        String version = SDKVersionProvider.getSDKVersion(API.PUBLISHER);
        assertNotNull(version);
        // Publisher and analytics report the same version, and the underscore form only replaces
        // the dots.
        assertEquals(version, SDKVersionProvider.getSDKVersion(API.ANALYTICS));
        assertEquals(version.replace(".", "_"), SDKVersionProvider.getSDKVersionWithUnderscores(API.ANALYTICS));

        SDKLogger logger = SDKLogger.getInstance(CommonsTest.class);
        SDKLogger.setLogLevel(SDKLogLevel.W);
        // With W set, passing null leaves W in force: the i and d lines below are dropped while w
        // and e are written.
        SDKLogger.setLogLevel(null);
        // Drops earlier log lines so that only the four calls below are counted.
        ShadowLog.clear();
        logger.i("hidden");
        logger.d("hidden", new RuntimeException());
        logger.w("shown");
        logger.e("shown too");
        // The level is static, so it is set back to verbose for later tests in the same process.
        SDKLogger.setLogLevel(SDKLogLevel.V);

        // The tag is the simple name of the class passed to getInstance.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CommonsTest");
        assertEquals(2, logs.size());
        // Each message is prefixed with both API names and the version; with version "1.2" the
        // line would be "[PUBLISHER_1.2|ANALYTICS_1.2] shown".
        assertEquals("[PUBLISHER_" + version + "|ANALYTICS_" + version + "] shown", logs.get(0).msg);
    }

    @Test
    public void deviceInformationDescribesAppDeviceAndNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init must run before getInstance can give a user agent.
        UserAgentProvider.init(activity);
        assertNotNull(UserAgentProvider.getInstance().getUserAgent());

        DeviceMonitors monitors = new DeviceMonitors(activity);
        DeviceInformationProvider info = new DeviceInformationProvider(activity, monitors.getNetworkMonitor());
        assertEquals(activity.getPackageName(), info.getApplicationId());
        assertEquals("os", info.getApplicationIdSource());
        assertEquals("Android", info.getDeviceOSName());
        assertTrue(info.getScreenWidth() > 0 && info.getScreenHeight() > 0 && info.getScreenDensity() > 0);
        // Any of the four network types is accepted, since the value depends on the shadow's
        // default network.
        assertTrue(List.of("offline", "unknown", "cell", "wifi").contains(info.getNetworkType()));
        assertNotNull(info.getCarrier());
        assertTrue(monitors.getNetworkMonitor().isDeviceConnected());

        // After destroy, reload must create both monitors again on the given context.
        monitors.destroy();
        monitors.reload(activity);
        assertTrue(monitors.getNetworkMonitor() != null && monitors.getLocationMonitor() != null);
    }

    @Test
    public void deviceIdIsWrittenEncryptedAndReadBack() throws Throwable {
        // The activity is only built, not set up; the provider needs only it as a context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        DeviceIDProvider provider = new DeviceIDProvider(activity);
        File file = provider.getInternalStorageFile();
        provider.writeDeviceId(file, "device-42", provider.getInternalDirectoryPath());

        // ISO-8859-1 maps every byte to one character, so any file content can be searched for the
        // plain ID.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("device-42"));
        assertEquals("device-42", provider.readDeviceId(file));
        // Three bytes that are no valid written ID must make readDeviceId return null rather than
        // throw.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertNull(provider.readDeviceId(file));
    }

    @Test
    public void safeAsyncTaskRunsCatchesAndCancels() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        new SafeAsyncTask<String, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                calls.add("background " + params[0]);
                // The task catches this exception, and onPostExecute is still expected to run.
                throw new IllegalStateException("caught by the task");
            }

            @Override
            protected void onPostExecute(Void result) {
                calls.add("post");
            }
        }.execute("a").get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("background a", "post"), calls);

        calls.clear();
        SafeAsyncTask<Void, Void> slow = new SafeAsyncTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A long sleep keeps the task running while cancel is called.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    calls.add("interrupted");
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                calls.add("cancelled");
            }
        };
        slow.execute();
        Thread.sleep(200);
        // cancel(true) interrupts the background thread, so the catch records "interrupted";
        // onCancelled then runs in place of onPostExecute.
        slow.cancel(true);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("interrupted", "cancelled"), calls);
    }

    @Test
    public void contentViewIsTheActivityContentOfTheAdView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView ad = new TextView(activity);
        activity.setContentView(ad);
        // The provider is given the ad view and is expected to find the activity's
        // android.R.id.content view from it.
        ContentViewProvider.getInstance().init(activity, ad);
        assertSame(activity.findViewById(android.R.id.content), ContentViewProvider.getInstance().getContentView());
    }
}
