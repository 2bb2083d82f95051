package com.garvevo.mobilesdk.publisher.mediation.greystripe;

/**
 * Settings for Greystripe mediation: the application id the SDK is initialized with.
 */
public class GreystripeConfiguration {

    private String applicationId;
    /**
     * When true, a banner reports a load failure when its ad arrives, and an interstitial fails
     * without waiting for an ad.
     */
    private boolean failLoad = false;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public boolean isFailLoad() {
        return failLoad;
    }

    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }
}
