/*
 * Holds one analytics event, filled field by field through its setters, and turns it into the JSON
 * object sent for it. toJSONObject writes each field under its own key. It nests the specific
 * parameters under "params" and the location under "location", but only when they are set.
 * toString reuses toJSONObject and falls back to a short type and time form when serialization
 * throws. Nothing is checked on the way in: org.json's put drops a key whose value is null, so
 * null string fields are left out, while unset numeric fields go out as 0.
 */
package com.garvevo.mobilesdk.analytics;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One analytics event with the application, device and network state at its creation.
 */
public class AnalyticsEvent {

    public enum AnalyticsEventType {
        APP_START, APP_CLOSE, APP_DOWNLOADED, APP_CRASH, REGISTER, PURCHASE
    }

    /**
     * Null leaves the "type" key out of the JSON rather than writing a null value.
     */
    private AnalyticsEventType type;
    /**
     * Written as a long under "timestamp"; 0 when setTimeStamp was never called.
     */
    private long timeStamp;
    /**
     * Becomes a nested object under "params"; null leaves the key out, and an empty map gives an
     * empty object.
     */
    private HashMap<String, String> specificParameters;
    private String appId;
    private String appIdSource;
    private String appVersion;
    private String carrier;
    private String deviceId;
    private String deviceManufacturer;
    private String deviceModel;
    private String deviceOsName;
    private String deviceOsVersion;
    /**
     * Only the fix's latitude, longitude, accuracy, provider and time are serialized, not the
     * whole Location.
     */
    private Location location;
    private String networkType;
    /**
     * The three screen values are written even when unset, as 0.
     */
    private float screenDensity;
    private int screenHeight;
    private int screenWidth;
    private String sdkVersion;
    private String userAgent;

    public AnalyticsEventType getType() {
        return type;
    }

    public void setType(AnalyticsEventType type) {
        this.type = type;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setSpecificParameters(HashMap<String, String> specificParameters) {
        this.specificParameters = specificParameters;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppIdSource(String appIdSource) {
        this.appIdSource = appIdSource;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceOsName(String deviceOsName) {
        this.deviceOsName = deviceOsName;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * @return the event as the JSON body sent to the server; "timestamp" is always present
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // An event without a type therefore has no "type" key, because org.json removes a key put
        // with a null value.
        json.put("type", type == null ? null : type.name());
        json.put("timestamp", timeStamp);
        if (specificParameters != null) {
            // Each map entry becomes a key of the nested object, so the parameter names must be
            // unique strings, which a HashMap already guarantees.
            json.put("params", new JSONObject(specificParameters));
        }
        json.put("appId", appId);
        json.put("appIdSource", appIdSource);
        json.put("appVersion", appVersion);
        json.put("carrier", carrier);
        json.put("deviceId", deviceId);
        json.put("deviceManufacturer", deviceManufacturer);
        json.put("deviceModel", deviceModel);
        json.put("deviceOsName", deviceOsName);
        json.put("deviceOsVersion", deviceOsVersion);
        if (location != null) {
            JSONObject loc = new JSONObject();
            loc.put("latitude", location.getLatitude());
            loc.put("longitude", location.getLongitude());
            loc.put("accuracy", location.getAccuracy());
            loc.put("provider", location.getProvider());
            loc.put("time", location.getTime());
            json.put("location", loc);
        }
        json.put("networkType", networkType);
        // put with a double throws JSONException for NaN or infinite values, as do the location
        // coordinates, and this is the failure toString guards against.
        json.put("screenDensity", screenDensity);
        json.put("screenHeight", screenHeight);
        json.put("screenWidth", screenWidth);
        json.put("sdkVersion", sdkVersion);
        json.put("userAgent", userAgent);
        return json;
    }

    @Override
    public String toString() {
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            // Fallback form, e.g. "APP_START@0" for a start event whose timestamp was never set.
            return type + "@" + timeStamp;
        }
    }
}
