package com.garvevo.mobilesdk.publisher.mediation.admob;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;

/**
 * Settings for AdMob mediation: the ad unit, the banner size and the request the views send.
 */
public class AdmobConfiguration {

    private String adUnitId;
    private AdSize adSize;
    private AdRequest adRequest;
    /**
     * When true, an inline view reports a load failure when its first ad arrives, and an
     * interstitial fails without requesting an ad.
     */
    private boolean failLoad = false;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public boolean isFailLoad() {
        return failLoad;
    }

    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }
}
