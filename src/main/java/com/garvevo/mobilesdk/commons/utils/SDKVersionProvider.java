/*
 * Reads the publisher and analytics release versions once from a version.properties resource on
 * the class path, and returns them by API type. The first getSDKVersion call builds the single
 * instance. Its constructor loads the file on a separate thread and blocks until that thread
 * signals, so callers read the fields only after loading has ended. A missing key or the value n/a
 * leaves that version null. getSDKVersionWithUnderscores returns the same values with dots turned
 * into underscores.
 */
package com.garvevo.mobilesdk.commons.utils;

import android.util.Log;

import com.garvevo.mobilesdk.commons.API;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

public class SDKVersionProvider {

    private static final String PUBLISHERSDK_RELEASE_VERSION = "publishersdk.release.version";

    private static final String ANALYTICSSDK_RELEASE_VERSION = "analyticssdk.release.version";

    private static final String NOT_AVAILABLE = "n/a";

    /**
     * Written by the loader thread and read by callers; volatile so values set there are visible
     * once the latch wait returns.
     */
    private volatile String publisherVersion = null;

    private volatile String analyticsVersion = null;

    private static SDKVersionProvider INSTANCE;

    /**
    * Singleton pattern.
    */
    private SDKVersionProvider() {

        // Counted down in the finally block whether loading succeeds or fails, so the
        // constructor's wait always ends.
        final CountDownLatch countDown = new CountDownLatch(1);

        Thread thread = new Thread() {
            @Override
            public void run() {
                InputStream in = null;

                try {
                    in = SDKVersionProvider.class.getClassLoader().getResourceAsStream("version.properties");

                    Properties properties = new Properties();
                    properties.load(in);

                    SDKVersionProvider.this.publisherVersion = properties.getProperty(PUBLISHERSDK_RELEASE_VERSION, null);
                    // A literal n/a is treated the same as a missing key.
                    if (NOT_AVAILABLE.equals(SDKVersionProvider.this.publisherVersion)) {
                        SDKVersionProvider.this.publisherVersion = null;
                    }

                    SDKVersionProvider.this.analyticsVersion = properties.getProperty(ANALYTICSSDK_RELEASE_VERSION, null);
                    if (NOT_AVAILABLE.equals(SDKVersionProvider.this.analyticsVersion)) {
                        SDKVersionProvider.this.analyticsVersion = null;
                    }
                } catch (Exception e) {
                    // Any failure leaves the remaining versions null, including a missing
                    // resource, since Properties.load throws on a null stream.
                    Log.e(SDKVersionProvider.class.getSimpleName(), "Failed to load SDK version.", e);
                } finally {
                    countDown.countDown();
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

        };
        thread.start();

        try {
            countDown.await();
        } catch (InterruptedException e) {
            // If interrupted, construction returns without waiting, so the versions may still be
            // null when first read.
            return;
        }
    }

    public static String getSDKVersion(API type) {
        if (INSTANCE == null) {
            INSTANCE = new SDKVersionProvider();
        }

        String version = null;

        switch (type) {
            case PUBLISHER:
                version = INSTANCE.publisherVersion;
                break;
            case ANALYTICS:
                version = INSTANCE.analyticsVersion;
                break;
            default:
                version = null;
        }

        return version;
    }

    public static String getSDKVersionWithUnderscores(API type){
        String version = getSDKVersion(type);
        if (version == null) {
            return null;
        }
        // For example, 3.2.1 becomes 3_2_1.
        return version.replace(".", "_");
    }
}
