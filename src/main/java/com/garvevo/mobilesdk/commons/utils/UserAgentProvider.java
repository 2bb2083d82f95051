/*
 * Captures the WebView user-agent string once and shares it through a static field. init posts the
 * capture to an activity's UI thread, where up to three WebView creations are tried. getUserAgent
 * then blocks on a latch for up to ten seconds until that work has finished.
 */
package com.garvevo.mobilesdk.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UserAgentProvider {

    private static SDKLogger LOGGER = SDKLogger.getInstance(UserAgentProvider.class);

    private static String userAgent;
    private static UserAgentProvider INSTANCE;
    private static CountDownLatch countDownLatch;

    private UserAgentProvider() {
    }

    public static UserAgentProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserAgentProvider();
        }
        return INSTANCE;
    }

    public static void init(final Context context) {
        if (context instanceof Activity) {
            // Only an Activity context creates the latch. For any other context nothing is
            // captured, and getUserAgent returns at once with whatever value is already held,
            // possibly null.
            countDownLatch = new CountDownLatch(1);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stops at the first non-null string or after three failed attempts; the latch
                    // is released either way.
                    int attempts = 3;
                    while (userAgent == null && attempts > 0) {

                        attempts--;
                        try {
                            WebView webView = new WebView(context);
                            userAgent = webView.getSettings().getUserAgentString();
                            webView.destroy();
                        } catch (Exception e) {
                            LOGGER.e("Can't fetch user-agent. Retries remaining: " + attempts);
                        }
                    }
                    countDownLatch.countDown();
                }
            });
        }
    }

    public String getUserAgent() {
        if (countDownLatch != null) {
            try {
                countDownLatch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOGGER.e("Wait interrupted.", e);
            }
        }

        return userAgent;
    }
}
