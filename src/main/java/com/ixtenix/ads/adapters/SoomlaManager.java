/*
 * Starts or stops Soomla Traceback tracking according to the tracking app id in a banner config. A
 * static flag makes repeated calls act only when the id's presence changes. Test mode for the SDK
 * is on only when both the test-ads and debug preferences are checked.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.text.TextUtils;

import com.ixtenix.ads.configuration.BannerConfig;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.funnetworks.util.Util;
import com.soomla.traceback.AdListener;
import com.soomla.traceback.Advertising;
import com.soomla.traceback.SoomlaTraceback;

public class SoomlaManager {

    private static O7AdsLogger log = O7AdsLoggerFactory.getO7AdsLogger(SoomlaManager.class.getName());

    /**
     * Records whether Traceback has been initialized by this class. It prevents a second
     * initialization and skips shutdown when the SDK was never started.
     */
    private static boolean isEnabled = false;

    public static void initSoomlaIfSetInGrid(final Activity activity, BannerConfig bannerConfig) {
        boolean testMode = AdsPreferenceUtil.isAdsPreferenceChecked(activity, "adsInTestMode"); //test ads are enabled
        boolean debugMode = AdsPreferenceUtil.isAdsPreferenceChecked(activity, "debugMode");

        // Both preferences must be set; for example, test ads on with debug off passes false to
        // the SDK.
        boolean isTestAndDebugMode = testMode && debugMode;

        final Runnable initSoomla = new Runnable() {
            @Override
            public void run() {
                final String soomlaTrackingAppId = bannerConfig.ad.soomlaTrackingAppId;
                log.debug("Soomla tracking value = " + soomlaTrackingAppId + "  testMode = " + isTestAndDebugMode);
                // A null or empty id counts as no tracking and leads to the shutdown branch.
                if (!TextUtils.isEmpty(soomlaTrackingAppId)) {
                    if (!isEnabled) {
                        log.debug("Soomla tracking enabled.");
                        isEnabled = true;
                        String udid = Util.getUDID(activity.getApplicationContext());

                        // Consent is set before initialization, and the advertising id is not
                        // collected; the device UDID is passed in its place.
                        SoomlaTraceback.getInstance().setUserConsent(false);
                        SoomlaTraceback.getInstance().initializeWithoutGAIDCollection(activity, soomlaTrackingAppId, udid, isTestAndDebugMode);

                        // The listener only logs display and close events with the network name
                        // and ad type.
                        SoomlaTraceback.getInstance().setAdListener(new AdListener() {
                            @Override
                            public void adDisplayed(String name, Advertising.AdType type) {
                                log.debug("adDisplayed adNetwork = " + name + " [type = " + type.getValue() + ", name = " + type.name() + "]");
                            }

                            @Override
                            public void adClosed(String name, Advertising.AdType type) {
                                log.debug("adClosed adNetwork = " + name + " [type = " + type.getValue() + ", name = " + type.name() + "]");
                            }
                        });
                    }
                } else {
                    if (isEnabled) {
                        log.debug("Soomla tracking disabled.");
                        SoomlaTraceback.getInstance().shutdown();
                        isEnabled = false;
                    }
                }
            }
        };

        new Thread(initSoomla).run();
    }
}
