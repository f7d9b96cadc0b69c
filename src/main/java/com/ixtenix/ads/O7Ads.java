package com.ixtenix.ads;

import android.app.Activity;

import com.ixtenix.ads.configuration.BannerConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;
import com.ixtenix.funnetworks.util.Util;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Entry point of the ads: one banner object and two full-page objects (interstitial and rewarded
 * video), configured from the grid's "ads" part.
 */
public class O7Ads {

    private static final O7AdsLogger logger = O7AdsLoggerFactory.getO7AdsLogger(O7Ads.class);

    private static final O7Banners banners = new O7Banners();
    private static final O7FullpageAds interstitials = new O7FullpageAds(O7AdType.INTERSTITIAL);
    private static final O7FullpageAds rewardedVideos = new O7FullpageAds(O7AdType.REWARDED);

    /**
     * An empty config (tracking off) until the grid arrives.
     */
    private static BannerConfig bannerConfig = new BannerConfig();

    public static O7Banners getBanners() {
        return banners;
    }

    public static O7FullpageAds getInterstitials() {
        return interstitials;
    }

    public static O7FullpageAds getRewardedVideos() {
        return rewardedVideos;
    }

    static BannerConfig getBannerConfig() {
        return bannerConfig;
    }

    /**
     * Takes the grid's "ads" part: {"banner": {"ad": {...}}, "fullpage": {"appId",
     * "interstitialPlacement", "rewardedPlacement"}}. Stores it and starts loading the
     * interstitial; a rewarded video fetch asked for before the grid is done now.
     */
    public static void onGridReceived(Activity activity, JSONObject ads) {
        logger.debug("onGridReceived: " + ads);

        JSONObject banner = ads.optJSONObject("banner");
        BannerConfig newBannerConfig = new BannerConfig();
        if (banner != null) {
            try {
                newBannerConfig = Util.JSONStringToObj(banner.toString(), BannerConfig.class);
            } catch (IOException e) {
                logger.debug("Cannot read banner config: " + e.getMessage());
            }
        }
        bannerConfig = newBannerConfig;

        JSONObject fullpage = ads.optJSONObject("fullpage");
        String appId = null;
        String interstitialPlacement = null;
        String rewardedPlacement = null;
        if (fullpage != null) {
            appId = fullpage.optString("appId", null);
            interstitialPlacement = fullpage.optString("interstitialPlacement", null);
            rewardedPlacement = fullpage.optString("rewardedPlacement", null);
        }
        rewardedVideos.setConfig(activity, appId, rewardedPlacement);
        interstitials.setConfig(activity, appId, interstitialPlacement);
        interstitials.fetch(activity);
    }
}
