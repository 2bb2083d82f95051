/*
 * Wraps android.util.Log so each message is tagged with the caller's simple class name and
 * prefixed with the publisher and analytics SDK versions, and drops messages under a global
 * threshold. The threshold is static, so setLogLevel changes every logger at once, including ones
 * already created.
 */
package com.garvevo.mobilesdk.commons.log;

import android.util.Log;

import com.garvevo.mobilesdk.commons.API;
import com.garvevo.mobilesdk.commons.utils.SDKVersionProvider;

/**
 * Central logging class for the sdk.
 *
 */
public class SDKLogger {

	/**
	 * A message of level L is written only when this threshold's getLevel() is at most L's
	 * getLevel().
	 */
	private static SDKLogLevel logLevel = SDKLogLevel.V;

    private String className;

    private String prefix = null;

    private SDKLogger(Class<?> clazz) {
    	className = clazz.getSimpleName();
        String publisherVersion =  SDKVersionProvider.getSDKVersion(API.PUBLISHER);
        String analyticsVersion =  SDKVersionProvider.getSDKVersion(API.ANALYTICS);

        if(publisherVersion != null && analyticsVersion != null) {
            // For publisher "2.1" and analytics "3.0" this gives "[PUBLISHER_2.1|ANALYTICS_3.0] ".
            prefix = "[" + API.PUBLISHER.name() + "_" + publisherVersion + "|" + API.ANALYTICS.name() + "_" + analyticsVersion + "] ";
        } else {
            if(publisherVersion == null) {
                prefix = "[" + API.ANALYTICS.name() + "_" + analyticsVersion + "] ";
            }
        }
        // Tracing the branches: publisher only gives "[PUBLISHER_x] ", analytics only gives
        // "[ANALYTICS_y] ", and with both null this line overwrites the analytics form, so the
        // prefix is "[PUBLISHER_null] ".
        if(analyticsVersion == null) {
            prefix = "[" + API.PUBLISHER.name() + "_" + publisherVersion + "] ";
        }
	}

    /**
     * Sets the lower bound for logging messages to the logcat.
     *
     * @param logLevel -
     * 		ignore null inputs
     */
    public static void setLogLevel(SDKLogLevel logLevel) {
        // A null argument keeps the previous threshold.
        if (logLevel != null) {
            SDKLogger.logLevel = logLevel;
        }
    }

    public static SDKLogLevel getLogLevel() {
    	return logLevel;
    }

    public void d(String message) {
        if((logLevel.getLevel()) <= SDKLogLevel.D.getLevel()) Log.d(className, prefix+message);
    }

    public void v(String message) {
        if((logLevel.getLevel()) <= SDKLogLevel.V.getLevel()) Log.v(className, prefix+message);
    }

    public void i(String message) {
        if((logLevel.getLevel()) <= SDKLogLevel.I.getLevel()) Log.i(className, prefix+message);
    }

    public void w(String message) {
    	if((logLevel.getLevel()) <= SDKLogLevel.W.getLevel()) Log.w(className, prefix+message);
    }

    public void e(String message) {
    	if((logLevel.getLevel()) <= SDKLogLevel.E.getLevel()) Log.e(className, prefix+message);
    }

    public void d(String message, Throwable throwable) {
    	// Throwable overloads exist only for d, w and e.
    	if((logLevel.getLevel()) <= SDKLogLevel.D.getLevel()) Log.d(className, prefix+message, throwable);
    }

    public void e(String message, Throwable throwable) {
    	if((logLevel.getLevel()) <= SDKLogLevel.E.getLevel()) Log.e(className, prefix+message, throwable);
    }

    public void w(String message, Throwable throwable) {
    	if((logLevel.getLevel()) <= SDKLogLevel.W.getLevel()) Log.w(className, prefix+message, throwable);
    }

    public static SDKLogger getInstance(Class<?> clazz) {
        // Each call builds a new logger and looks up both versions again, so classes keep theirs
        // in a static field.
        return new SDKLogger(clazz);
    }

}
