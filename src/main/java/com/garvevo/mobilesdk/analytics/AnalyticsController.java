package com.garvevo.mobilesdk.analytics;

import android.content.Context;
import android.os.Build;

import com.garvevo.mobilesdk.commons.API;
import com.garvevo.mobilesdk.commons.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.utils.SDKVersionProvider;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.util.HashMap;

/**
 * Controller class of Android Analytics SDK. This class is used to manage the creation and delivery of events.
 */
class AnalyticsController {
    
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AnalyticsController.class);
    private static final String DEFAULT_PATH = "/analytic/event";
    private static final String SCHEME_DOMAIN_SEPARATOR = "://";
    private static final String DOMAIN_PORT_SEPARATOR = ":";
    
    private Context context;
    
    private EventDelivery eventDelivery;
    private DeviceMonitors deviceMonitors;
    private DeviceInformationProvider deviceInfoProvider;
    
    private GarvevoMobileAnalyticsConfiguration configuration;
    
    /**
     * Queued events are retried only when the network becomes available; losing the network does
     * nothing here.
     */
    private NetworkMonitor.NetworkMonitorListener networkMonitorListener = new NetworkMonitor.NetworkMonitorListener() {
        
        @Override
        public void onNetworkStateChanged(boolean networkIsAvailable) {
            if (networkIsAvailable) {
                eventDelivery.retry();
            }
        }
    };
    
    /**
     * Constructor for the {@code AnalyticsController}.
     * @param configuration The {@link GarvevoMobileAnalyticsConfiguration}
     * @param context The {@link Context} of the current activity
     */
    public AnalyticsController(GarvevoMobileAnalyticsConfiguration configuration, Context context) {
        this.context = context;
        this.configuration = configuration;
        
        // The URL is fixed at construction; setConfiguration() rebuilds it.
        eventDelivery = new EventDelivery(context, createUrlFromConfiguration(configuration));
        deviceMonitors = new DeviceMonitors(context);
        // Shares the network monitor owned by deviceMonitors, so destroy() and reload() affect
        // both.
        deviceInfoProvider = new DeviceInformationProvider(context, deviceMonitors.getNetworkMonitor());
        
        // Registered here and again on the fresh monitor after each reload in logEvent.
        deviceMonitors.getNetworkMonitor().registerNetworkMonitorListener(networkMonitorListener);
        
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
            LOGGER.i(AnalyticsController.class.getSimpleName() + " has been initialized.");
        }
    }
    
    /**
     * Only the delivery URL is pushed to the delivery; the location flag is read from the
     * configuration on each event.
     */
    protected void setConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
        this.configuration = configuration;
        eventDelivery.setUrl(createUrlFromConfiguration(configuration));
    }
    
    /**
     * Creates an {@link AnalyticsEvent} from different data.
     * @param type the {@link AnalyticsEvent.AnalyticsEventType}
     * @param specificParameters The {@link HashMap} containing the custom parameters for specific events
     * @return The created {@link AnalyticsEvent}
     */
    protected AnalyticsEvent createEvent(AnalyticsEvent.AnalyticsEventType type, HashMap<String, String> specificParameters) {
        // Device state and the timestamp are captured when the event is created, not when it is
        // delivered.
        AnalyticsEvent event = new AnalyticsEvent();
        // event data
        event.setType(type);
        event.setTimeStamp(System.currentTimeMillis());
        event.setSpecificParameters(specificParameters);
        // application info
        event.setAppId(deviceInfoProvider.getApplicationId());
        event.setAppIdSource(deviceInfoProvider.getApplicationIdSource());
        event.setAppVersion(deviceInfoProvider.getApplicationVersion());
        // device info
        event.setCarrier(deviceInfoProvider.getCarrier());
        event.setDeviceId(deviceInfoProvider.getDeviceId());
        event.setDeviceManufacturer(deviceInfoProvider.getDeviceManufacturer());
        event.setDeviceModel(deviceInfoProvider.getDeviceModel());
        event.setDeviceOsName(deviceInfoProvider.getDeviceOSName());
        event.setDeviceOsVersion(Build.VERSION.RELEASE);
        // location
        if (configuration.isLocationEnabled()) {
            event.setLocation(deviceMonitors.getLocationMonitor().getLastKnownLocation());
        }
        // network
        event.setNetworkType(deviceInfoProvider.getNetworkType());
        // screen
        event.setScreenDensity(deviceInfoProvider.getScreenDensity());
        event.setScreenHeight(deviceInfoProvider.getScreenHeight());
        event.setScreenWidth(deviceInfoProvider.getScreenWidth());
        // sdk and client info
        event.setSdkVersion(SDKVersionProvider.getSDKVersion(API.ANALYTICS));
        event.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
            LOGGER.d("Event created: " + event.getType());
        }
        
        return event;
    }
    
    /**
     * Creates and delivers the given {@link AnalyticsEvent}.
     * @param type the {@link AnalyticsEvent.AnalyticsEventType}
     * @param specificParameters The {@link HashMap} containing the custom parameters for specific events
     */
    protected void logEvent(AnalyticsEvent.AnalyticsEventType type, HashMap<String, String> specificParameters) {
        // APP_CLOSE destroys the monitors and stops delivery, so APP_START must restore them
        // before its own event is built and delivered.
        if (AnalyticsEvent.AnalyticsEventType.APP_START.equals(type)) {
            deviceMonitors.reload(context);
            deviceMonitors.getNetworkMonitor().registerNetworkMonitorListener(networkMonitorListener);
            deviceInfoProvider = new DeviceInformationProvider(context, deviceMonitors.getNetworkMonitor());
            eventDelivery.reinit();
        }
        
        AnalyticsEvent event = createEvent(type, specificParameters);
        
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
            LOGGER.d("Trying to deliver event: " + event.getType());
        }
        
        eventDelivery.deliver(event);
        
        // Stopped only after delivering, so the close event itself is handed to delivery first.
        if (AnalyticsEvent.AnalyticsEventType.APP_CLOSE.equals(type)) {
            deviceMonitors.destroy();
            eventDelivery.stop();
        }
    }
    
    /**
     * Creates the event endpoint url from the configuration.
     * @param configuration The {@link GarvevoMobileAnalyticsConfiguration} holding scheme, domain and port
     * @return url
     */
    protected String createUrlFromConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
        StringBuilder builder = new StringBuilder();
        builder.append(configuration.getScheme());
        builder.append(SCHEME_DOMAIN_SEPARATOR);
        builder.append(configuration.getDomain());
        if (configuration.getPort() > 0) {
            builder.append(DOMAIN_PORT_SEPARATOR);
            builder.append(configuration.getPort());
        }
        builder.append(DEFAULT_PATH);
        return builder.toString();
    }
    
}
