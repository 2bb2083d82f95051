package com.garvevo.mobilesdk.publisher.mediation.vdopia;

/**
 * Settings for Vdopia mediation: the key the VDO SDK is initialized with.
 */
public class VdopiaConfiguration {

    private String vdopiaKey;
    /**
     * When true, the views report a load failure without requesting an ad.
     */
    private boolean failLoad = false;

    public String getVdopiaKey() {
        return vdopiaKey;
    }

    public void setVdopiaKey(String vdopiaKey) {
        this.vdopiaKey = vdopiaKey;
    }

    public boolean isFailLoad() {
        return failLoad;
    }

    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }
}
