package com.ixtenix.ads.configuration;

/**
 * The grid's "ads.banner" part, e.g. {"ad": {"soomlaTrackingAppId": "..."}}.
 */
public class BannerConfig {

    public Ad ad = new Ad();

    public static class Ad {

        /**
         * Tracking app id; null or empty turns tracking off.
         */
        public String soomlaTrackingAppId;
    }
}
