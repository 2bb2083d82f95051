package com.garvevo.mobilesdk.publisher.mediation.rubicon;

import com.mobsmith.sdk.MBSAdRequest;

/**
 * Settings for Rubicon mediation: the request the view sends to the MBS SDK.
 */
public class RubiconConfiguration {

    private MBSAdRequest mbsAdRequest;
    /**
     * When true, the view reports a load failure when an ad arrives.
     */
    private boolean failLoad = false;

    public MBSAdRequest getMBSAdRequest() {
        return mbsAdRequest;
    }

    public void setMBSAdRequest(MBSAdRequest mbsAdRequest) {
        this.mbsAdRequest = mbsAdRequest;
    }

    public boolean isFailLoad() {
        return failLoad;
    }

    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }
}
