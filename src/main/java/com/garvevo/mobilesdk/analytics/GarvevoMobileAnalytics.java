package com.garvevo.mobilesdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.commons.utils.NumberConverter;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.util.HashMap;

/**
 * Manager class of Android Analytics SDK. This is the main entry point of the SDK.
 */
public final class GarvevoMobileAnalytics {
    
    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoMobileAnalytics.class);
    private static final String SHARED_PREFERENCES_NAME = "com.garvevo.mobilesdk.analytics";
    private static final String FIRST_START_KEY = "isFirstStart";
    private static final String CLICK_ID_KEY = "ctId";
    private static final String PURCHASE_CATEGORY_KEY = "category";
    private static final String PURCHASE_LABEL_KEY = "label";
    private static final String PURCHASE_AMOUNT_KEY = "amount";
    private static final String PURCHASE_CURRENCY_KEY = "currency";
    private static final String ERROR_MESSAGE_KEY = "errorMessage";
    private static final String ANDROID_APP_LINK_STANDARD = "http://play.google.com/store/apps/details?id=";
    private static final String NULL_CONTROLLER_MESSAGE = "Event can not be logged, because the context was not provided.";
    
    /**
     * Created lazily inside the class lock in getInstance(), so there is one instance per process.
     */
    private static GarvevoMobileAnalytics INSTANCE;
    /**
     * Static and never reset once onActivityStarted() sets it; it only controls the warning in
     * checkStartActivity().
     */
    private static boolean startActivityCalled = false;
    
    /**
     * @return The singleton instance of {@link GarvevoMobileAnalytics}.
     */
    public static final synchronized GarvevoMobileAnalytics getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GarvevoMobileAnalytics();
            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
                LOGGER.i(GarvevoMobileAnalytics.class.getSimpleName() + " has been initialized.");
            }
        }
        
        return INSTANCE;
    }
    
    /**
     * Sets the {@link SDKLogLevel} for SDK logging.
     * @param logLevel The new {@link SDKLogLevel}
     */
    public static void setLogLevel(SDKLogLevel logLevel) {
        SDKLogger.setLogLevel(logLevel);
    }
    
    /**
     * Captured only on the first setCaptureUncaughtExceptions() call. A second call would
     * otherwise read exceptionHandler back as the default, and the handler would forward to
     * itself.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    
    private static Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        
        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            // Only the exception class name is sent as the error message. The event is logged
            // before forwarding because the previous handler may end the process.
            getInstance().logError(exception.getClass().getName());
            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.W.getLevel()) {
                LOGGER.w("Exception caught on thread " + thread + " with message: " + exception.getMessage());
            }
            defaultHandler.uncaughtException(thread, exception);
        }
    };
    
    private GarvevoMobileAnalytics() {
    
    }
    
    private Context context;
    private AnalyticsController controller;
    
    private GarvevoMobileAnalyticsConfiguration configuration = new GarvevoMobileAnalyticsConfiguration();
    
    /**
     * @return The {@link GarvevoMobileAnalyticsConfiguration}
     */
    public GarvevoMobileAnalyticsConfiguration getConfiguration() {
        return configuration;
    }
    
    /**
     * Sets the {@link GarvevoMobileAnalyticsConfiguration}
     * @param configuration the wanted {@link GarvevoMobileAnalyticsConfiguration}
     */
    public void setConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
        // Without a context this only stores the configuration; it takes effect when setContext()
        // creates the controller.
        this.configuration = configuration;
        initController();
        // An existing controller gets the new configuration, so its delivery URL is rebuilt. A
        // controller created just above gets the same configuration twice.
        if (controller != null) {
            controller.setConfiguration(configuration);
        }
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
            LOGGER.i("Configuration has been set.");
        }
    }
    
    /**
     * Session start and end become APP_START and APP_CLOSE events, which also restart and stop the
     * controller's monitors and delivery.
     */
    private AnalyticsSession.AnalyticsSessionCallback callback = new AnalyticsSession.AnalyticsSessionCallback() {
        
        @Override
        public void onSessionStarted() {
            controller.logEvent(AnalyticsEvent.AnalyticsEventType.APP_START, null);
        }
        
        @Override
        public void onSessionEnded() {
            controller.logEvent(AnalyticsEvent.AnalyticsEventType.APP_CLOSE, null);
        }
    };
    
    /**
     * Installs a default uncaught exception handler that logs the exception as an error event
     * and then passes it on to the previous default handler.
     */
    public static void setCaptureUncaughtExceptions() {
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
            LOGGER.i("Uncaught Exception Handler was set.");
        }
    }
    
    /**
     * Logs a user registration event.
     * The default {@link HashMap} remains empty here.
     */
    public void logRegisterEvent() {
        // Only warns; the event is still logged when a controller exists.
        checkStartActivity();
        if (controller != null) {
            // An empty map rather than null, so REGISTER always carries a parameter map.
            HashMap<String, String> parameters = new HashMap<String, String>();
            
            controller.logEvent(AnalyticsEvent.AnalyticsEventType.REGISTER, parameters);
            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
                LOGGER.i("Register event logged.");
            }
        } else {
            logNullControllerMessage();
        }
    }
    
    /**
     * Logs an in-app purchase event.
     * The product name will be the {@link #PURCHASE_LABEL_KEY} value in the {@link HashMap}.
     * @param productCategory The product category
     * @param productName The product name
     * @param priceAmount The price as number value
     * @param priceCurrency The price currency
     */
    public void logPurchaseEvent(String productCategory, String productName, double priceAmount, String priceCurrency) {
        checkStartActivity();
        if (controller != null) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put(PURCHASE_CATEGORY_KEY, productCategory);
            parameters.put(PURCHASE_LABEL_KEY, productName);
            // All parameter values are strings, so the amount is converted here.
            parameters.put(PURCHASE_AMOUNT_KEY, NumberConverter.convert(priceAmount));
            parameters.put(PURCHASE_CURRENCY_KEY, priceCurrency);
            controller.logEvent(AnalyticsEvent.AnalyticsEventType.PURCHASE, parameters);
            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
                LOGGER.i("Purchase event logged.");
            }
        } else {
            logNullControllerMessage();
        }
    }
    
    /**
     * Logs an error, caught by the application or captured in {@link #exceptionHandler}.
     * The error message will be the {@link #ERROR_MESSAGE_KEY} value in the default {@link HashMap}.
     * @param errorMessage The error message
     */
    public void logError(String errorMessage) {
        // Also reached from exceptionHandler, on whichever thread threw the uncaught exception.
        checkStartActivity();
        if (controller != null) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put(ERROR_MESSAGE_KEY, errorMessage);
            controller.logEvent(AnalyticsEvent.AnalyticsEventType.APP_CRASH, parameters);
            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
                LOGGER.i("Error event logged.");
            }
        } else {
            logNullControllerMessage();
        }
    }
    
    /**
     * Sets the {@link Context} for the {@link GarvevoMobileAnalytics} instance.
     * @param context The current {@link Context}.
     */
    public void setContext(Context context) {
        // Only the first context is kept and later ones are ignored. The application context is
        // stored so no Activity is retained.
        if (this.context == null) {
            this.context = context.getApplicationContext();
            initController();
        }
    }
    
    /**
     * Shall be called in the {@code onStart()} method of an {@link Activity}.
     * Events logged before the context is known are dropped.
     */
    public void onActivityStarted(Activity activity) {
        // Set first so the checkStartActivity() warnings stop for all later calls.
        startActivityCalled = true;
        // Must run before the session callback, because logging APP_START builds an event that
        // reads the user agent.
        UserAgentProvider.init(activity);
        // The controller must exist before the session start below logs APP_START.
        setContext(activity.getApplicationContext());
        AnalyticsSession.getInstance().onActivityStarted(callback);
        // Uses the stored application context, not the argument.
        checkFirstStart(context);
    }
    
    /**
     * Shall be called in the {@code onStop()} method of an {@link Activity} when leaving it.
     * @param context The {@link Context} of the current {@link Activity}
     */
    public void onActivityStopped(Context context) {
        // Also sets the context, so stopping works even if onActivityStarted() was never called.
        checkStartActivity();
        setContext(context);
        AnalyticsSession.getInstance().onActivityStopped(callback);
    }
    
    private void logNullControllerMessage() {
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.W.getLevel()) {
            LOGGER.w(NULL_CONTROLLER_MESSAGE);
        }
    }
    
    private void initController() {
        // The controller is created at most once and needs both a context and a configuration.
        if (controller == null && context != null && configuration != null) {
            controller = new AnalyticsController(configuration, context);
        }
    }
    
    private void checkStartActivity() {
        if (!startActivityCalled && SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.W.getLevel()) {
            LOGGER.w("onActivityStarted() method should be called, before logging any other event!");
        }
    }
    
    private void checkFirstStart(final Context context) {
        // Runs off the calling thread because reading preferences and commit() are synchronous
        // disk I/O.
        new Thread(new SafeRunnable() {
            
            @Override
            public void safeRun() {
                // One check at a time, so two starts cannot both read the flag before it is cleared.
                synchronized (GarvevoMobileAnalytics.this) {
                    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                    // A missing key counts as a first start.
                    boolean isFirstStart = prefs.getBoolean(FIRST_START_KEY, true);
                    if (isFirstStart) {
                        // The flag is cleared before the event is logged, so APP_DOWNLOADED is sent at
                        // most once per install.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(FIRST_START_KEY, false);
                        editor.commit();
                        // With no controller the flag is already cleared, so the download event is not
                        // sent on a later start either.
                        if (controller != null) {
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            parameters.put(CLICK_ID_KEY, ANDROID_APP_LINK_STANDARD + context.getPackageName());
                            controller.logEvent(AnalyticsEvent.AnalyticsEventType.APP_DOWNLOADED, parameters);
                        }
                    }
                }
            }
        }).start();
    }
    
}
