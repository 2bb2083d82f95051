package com.garvevo.mobilesdk.commons.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;

/**
 * Device Information Provider. Encapsulates all device and application specific information.
 *
 */
public class DeviceInformationProvider {

	/**
	 * Constant values reported to callers, independent of the device.
	 */
	private static final String OS_NAME = "Android";
	private static final String APPLICATION_ID_SOURCE = "os";

	private String deviceModel;
	private String deviceManufacturer;
    private String deviceOS;
    private Context context;
    private NetworkMonitor networkMonitor;
    private DeviceIDProvider deviceIdManager;
    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    
    /**
     * The monitor must be non-null; construction starts its network listening as a side effect.
     */
    public DeviceInformationProvider(Context context, NetworkMonitor networkMonitor) {
        this.context = context;
        deviceIdManager = new DeviceIDProvider(context);
        this.networkMonitor = networkMonitor;
        this.networkMonitor.startListeningNetworkState();
        initDeviceProperties();
    }


    /**
     * Screen size and density are read once here and not refreshed, so a later rotation or display
     * change is not reflected.
     */
    private void initDeviceProperties() {

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.screenDensity = metrics.density;

        deviceManufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        deviceOS = Build.VERSION.RELEASE;
    }

    /**
     * Returns the currently used network technology.
     * @return The currently used network technology.
     */
    public String getNetworkType(){
        return networkMonitor.getNetworkType();
    }

    /**
     * Get the device model.
     * @return the device model.
     */
    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Get the device manufacturer.
     * @return the device manufacturer.
     */
    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    /**
     * Get the screen width in pixels.
     * @return the screen width in pixels.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Get the screen height in pixels.
     * @return the screen height in pixels.
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Get the screen density.
     * @return the screen density.
     */
    public float getScreenDensity() {
        return screenDensity;
    }

    /**
     * Retrieves the carrier-name.
     * <p>
     * All control characters (UNICODE category "CONTROL") will be removed.
     *
     * @return
     * <ul><li>The Carrier-Name if found</li>
     * <li>"NO_CARRIER" if no Carrier-Name has found</li></ul>
     */
    public String getCarrier() {
        // A null operator name becomes "NO_CARRIER"; an empty name stays empty.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephonyManager.getNetworkOperatorName();
        if (carrier == null) {
            SDKLogger.getInstance(DeviceInformationProvider.class).d("No carrier has found!");
            carrier = "NO_CARRIER";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < carrier.length(); i++) {
            char c = carrier.charAt(i);
            if (!(Character.getType(c) == Character.CONTROL)) {
                builder.append(c);
            }
        }

        return builder.toString();
    }

    /**
     * Returns the device-id.
     * @return The device-id.
     */
    public String getDeviceId(){
    	return deviceIdManager.getDeviceId();
    }

    /**
     * Get the device os.
     * @return the device os.
     */
    public String getDeviceOS() {
        return deviceOS;
    }

    /**
     * Get the application version.
     * @return the application version.
     */
    public String getApplicationVersion() {
        // Returns null when the own package cannot be resolved.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //NOP
        }
        return null;
    }

    /**
     * Get the application package name.
     * @return the application package name.
     */
    public String getApplicationId() {
    	return context.getPackageName();
    }

    /**
     * Get the application id source.
     * @return the application id source.
     */
    public String getApplicationIdSource() {
        return APPLICATION_ID_SOURCE;
    }


    public String getDeviceOSName() {
        return OS_NAME;
    }
}
