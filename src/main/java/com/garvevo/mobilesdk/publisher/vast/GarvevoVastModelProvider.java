package com.garvevo.mobilesdk.publisher.vast;

import android.content.Context;

import com.garvevo.mobilesdk.commons.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.adprovider.net.AdRequestURLFactory;
import com.garvevo.mobilesdk.publisher.compatibility.DeviceCompatibilities;
import com.garvevo.mobilesdk.publisher.vast.request.VastRequestException;
import com.garvevo.mobilesdk.publisher.vast.request.VastRequester;

/**
 * Provides VAST models and reports request errors through a callback
 */
public class GarvevoVastModelProvider {


    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoVastModelProvider.class);
    private Context context;


    /**
     * Creates a new instance of GarvevoVastModelProvider
     * @param context application context
     */
    public GarvevoVastModelProvider(Context context) {
        this.context = context;
    }



    /**
     * Sends request to server with specified configuration for specified video ad.
     * Any failure, e.g. a bit mask without a linear or overlay ad, is reported through {@link GarvevoVastModelProviderCallback#onError()}.
     * @param configuration video ad configuration which can contain a lot of optional parameters to fine tune your video ad request
     * @param vastModelBitMask bit mask of ad flags: 1 pre-roll, 2 mid-roll, 4 post-roll, 8 overlay.
     * Only the first linear ad type found (pre-roll, mid-roll, post-roll in that order) is used for the linear request;
     * the overlay request is made only when no linear flag is set.
     */
    public void fetchVastModel(final BaseVideoConfiguration configuration, final int vastModelBitMask, final GarvevoVastModelProviderCallback callback) {
        // The monitors are created outside the try so the finally block always destroys them. This
        // happens as soon as the request thread is started, not when the request finishes.
        DeviceMonitors monitors = new DeviceMonitors(context);
        try {
            String adURL;
            monitors.reload(context);
            AdRequestURLFactory urlFactory = new AdRequestURLFactory();
            DeviceInformationProvider informationProvider = new DeviceInformationProvider(context, monitors.getNetworkMonitor());
            Boolean flashplayerReady = DeviceCompatibilities.hasFeature(context, DeviceCompatibilities.Features.IS_ADOBE_FLASHPLAYER_READY);
            VastModelBitMaskFlags bitMask = new VastModelBitMaskFlags(vastModelBitMask);
            // Linear flags take precedence over the overlay flag. For example, mask 9 (1|8) makes
            // a pre-roll request, and the full mask 9 is still passed to the linear URL factory.
            AdType firstLinearAdType = getFirstLinearAdTypeFromConfiguration(bitMask);
            if(firstLinearAdType != null) {
                adURL = urlFactory.createLinearVideoAdURL(configuration, informationProvider, firstLinearAdType, flashplayerReady, vastModelBitMask);
            } else if (bitMask.hasFlag(8)) {
                adURL = urlFactory.createNonLinearVideoAdURL(configuration, informationProvider, flashplayerReady);
            } else {
                // This exception is caught below and turned into callback.onError(), so callers
                // never receive it.
                throw new IllegalArgumentException("No linear or overlay ad found in provided option. Please check the method or SDK documentation.");
            }
            fetchModel(configuration, callback, adURL);
        } catch (Exception e) {
            LOGGER.e(e.getMessage());
            callback.onError();
        } finally {
            monitors.destroy();
        }
    }



    /**
     * The request runs on a new thread, so both callback methods are invoked on that thread. Only
     * VastRequestException is turned into onError() here.
     */
    private void fetchModel(final BaseVideoConfiguration configuration, final GarvevoVastModelProviderCallback callback, final String url) {
        new Thread(new SafeRunnable() {

            @Override
            public void safeRun() {
                try{
                    callback.onVastModelProvided(new VastRequester().getVastResponse(url));
                } catch (VastRequestException e) {
                    callback.onError();
                }
            }
        }).start();
    }


    /**
     * Flags are checked in the order 1, 2, 4. For example, mask 6 (2|4) yields MID_ROLL and the
     * post-roll flag is not used.
     */
    private AdType getFirstLinearAdTypeFromConfiguration(VastModelBitMaskFlags bitmaskFlags) {
        if (bitmaskFlags.hasFlag(1)) {
            return AdType.PRE_ROLL;
        } else if (bitmaskFlags.hasFlag(2)) {
            return AdType.MID_ROLL;
        } else if (bitmaskFlags.hasFlag(4)) {
            return AdType.POST_ROLL;
        } else {
            return null;
        }
    }
}
