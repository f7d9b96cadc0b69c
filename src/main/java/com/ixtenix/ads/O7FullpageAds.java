package com.ixtenix.ads;

import android.app.Activity;

import com.ixtenix.ads.adapters.VungleManager;
import com.ixtenix.ads.interfaces.Adapter;
import com.ixtenix.ads.interfaces.AgeGateInfo;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7SoftCallbacks;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;
import com.ixtenix.o7sdk.O7SDK;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interstitials or rewarded videos (one instance each) through the full-page network, with the
 * app id and placement from the grid. Interstitials load again after each show.
 */
public class O7FullpageAds {

    private static final O7AdsLogger logger = O7AdsLoggerFactory.getO7AdsLogger(O7FullpageAds.class);

    private static final String NETWORK_NAME = "Vungle";

    private final O7AdType type;
    private final O7AdInfo info;
    private O7AdCallbacks callback;
    private O7SoftCallbacks softCallback;

    /**
     * False until the grid has been received; a fetch before that waits for it.
     */
    private boolean configured = false;
    private boolean fetchPending = false;
    private String appId;
    private String placementId;
    private String initializedAppId;

    /**
     * Reads the user's consent from the SDK for the network's consent status.
     */
    private final Adapter adapter = new Adapter() {
        @Override
        public AgeGateInfo getAgeGateInfo() {
            return new O7SDKAgeGateInfo();
        }

        @Override
        public boolean isIBAMode() {
            return O7SDK.getAdTrackingEnabledStatus();
        }

        @Override
        public String getNetworkName() {
            return NETWORK_NAME;
        }
    };

    O7FullpageAds(O7AdType type) {
        this.type = type;
        this.info = new O7AdInfo(type);
    }

    public void setCallback(O7AdCallbacks callback) {
        this.callback = callback;
    }

    public void setSoftCallback(O7SoftCallbacks softCallback) {
        this.softCallback = softCallback;
    }

    void setConfig(Activity activity, String appId, String placementId) {
        this.appId = appId;
        this.placementId = placementId;
        configured = true;
        if (fetchPending) {
            fetchPending = false;
            fetch(activity);
        }
    }

    /**
     * Starts loading an ad; the result goes to onAdLoadSuccess or onAdLoadFail. Before the grid
     * has arrived the fetch is remembered and done when it arrives.
     */
    public void fetch(Activity activity) {
        if (!configured) {
            logger.debug(type + " fetch: waiting for the grid");
            fetchPending = true;
            return;
        }
        if (appId == null || placementId == null) {
            logger.debug(type + " fetch: no app id or placement in the grid");
            callback.onAdLoadFail(type);
            return;
        }
        if (!appId.equals(initializedAppId)) {
            VungleManager.getInstance().init(activity, appId, placementId);
            initializedAppId = appId;
        }
        VungleManager.getInstance().setGDPR(adapter);

        logger.debug(type + " fetch: loading placement " + placementId);
        Vungle.loadAd(placementId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                logger.debug(type + " loaded");
                callback.onAdLoadSuccess(info);
            }

            @Override
            public void onError(String id, Throwable error) {
                logger.debug(type + " load failed: " + error.getMessage());
                callback.onAdLoadFail(type);
            }
        });
    }

    public boolean isLoaded() {
        return placementId != null && Vungle.canPlayAd(placementId);
    }

    /**
     * The network's name while an ad is loaded, else null.
     */
    public String getProviderBEIdentifier() {
        return isLoaded() ? adapter.getNetworkName() : null;
    }

    /**
     * Plays the loaded ad; the game is paused softly once the ad's screen has opened (an ad that
     * never opens leaves the game running, so the vessel's watchdog can report it). When the ad
     * ends: onAdShowSuccess, onAdClosed (reward for a rewarded video watched to its end), then
     * softResume.
     */
    public void show(final Activity activity) {
        logger.debug(type + " show");
        Vungle.playAd(placementId, new PlayAdCallback() {
            private boolean paused = false;

            @Override
            public void onAdStart(String id) {
                logger.debug(type + " started");
                paused = true;
                softCallback.softPause(info);
            }

            @Override
            public void onAdEnd(String id, boolean completed) {
                logger.debug(type + " ended, completed = " + completed);
                callback.onAdShowSuccess(info);
                callback.onAdClosed(info, type == O7AdType.REWARDED && completed);
                softCallback.softResume(info);
                if (type == O7AdType.INTERSTITIAL) {
                    fetch(activity);
                }
            }

            @Override
            public void onError(String id, Throwable error) {
                logger.debug(type + " show failed: " + error.getMessage());
                callback.onAdShowFail(type);
                if (paused) {
                    softCallback.softResume(info);
                }
            }
        });
    }

    /**
     * Consent as the SDK holds it: a GDPR country when consent is required; consent for a
     * provider as answered in the SDK's provider list.
     */
    private static class O7SDKAgeGateInfo implements AgeGateInfo {

        @Override
        public boolean isGdprCountry() {
            return O7SDK.isGdprConsentRequired();
        }

        @Override
        public boolean haveConsentForProvider(String providerId) {
            try {
                JSONArray providers = new JSONArray(O7SDK.getGdprConsentProviders(2));
                for (int i = 0; i < providers.length(); i++) {
                    JSONObject provider = providers.getJSONObject(i);
                    if (providerId.equals(provider.optString("id"))) {
                        return provider.optBoolean("consentProvided", false);
                    }
                }
            } catch (JSONException e) {
                logger.debug("Cannot read consent providers: " + e.getMessage());
            }
            return false;
        }
    }
}
