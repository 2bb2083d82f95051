package com.garvevo.mobilesdk.analytics;

/**
 * Where the analytics events are delivered, and whether events carry the device location.
 */
public class GarvevoMobileAnalyticsConfiguration {

    private String scheme = "https";
    private String domain;
    private int port = -1;
    private boolean locationEnabled = false;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * @return the port, or a value <= 0 when the scheme's default port is used
     */
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }
}
