package com.ixtenix.ads.interfaces;

/**
 * Describes the ad a callback is about.
 */
public class O7AdInfo {

    private final O7AdType adType;

    public O7AdInfo(O7AdType adType) {
        this.adType = adType;
    }

    public O7AdType getAdType() {
        return adType;
    }
}
