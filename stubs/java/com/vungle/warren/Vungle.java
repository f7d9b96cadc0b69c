/*
 * Stand-in for the full-page ad network SDK (com.vungle.warren.Vungle): init, consent status,
 * loading an ad for a placement and playing it in AdActivity.
 */
package com.vungle.warren;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Vungle {

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static Context appContext;
    private static String initializedAppId;
    private static Consent consentStatus;
    private static final Set<String> loadedPlacements = new HashSet<>();
    private static final Map<String, PlayAdCallback> playing = new HashMap<>();

    /**
     * An empty app id fails; any other id initializes the SDK. The callback is called before this
     * returns.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        if (TextUtils.isEmpty(appId)) {
            initializedAppId = null;
            callback.onError(new VungleException("App id is empty"));
            return;
        }
        appContext = context.getApplicationContext();
        initializedAppId = appId;
        callback.onSuccess();
    }

    public static boolean isInitialized() {
        return initializedAppId != null;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consentStatus = status;
    }

    /**
     * The status last given to updateConsentStatus, null before the first call.
     */
    public static Consent getConsentStatus() {
        return consentStatus;
    }

    /**
     * Loads an ad for the placement. The result is posted to the main looper: onAdLoad, or onError
     * when the SDK is not initialized or the placement is empty.
     */
    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        final boolean ok = isInitialized() && !TextUtils.isEmpty(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    loadedPlacements.add(placementId);
                    callback.onAdLoad(placementId);
                } else {
                    callback.onError(placementId, new VungleException(isInitialized()
                            ? "Placement is empty" : "SDK is not initialized"));
                }
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    /**
     * Plays the loaded ad of the placement in AdActivity; the ad is used up. The callback hears
     * onAdStart when the activity opens, onAdEnd when it closes, or onError at once when no ad is loaded.
     */
    public static void playAd(String placementId, PlayAdCallback callback) {
        if (!canPlayAd(placementId)) {
            callback.onError(placementId, new VungleException("No ad loaded for placement " + placementId));
            return;
        }
        loadedPlacements.remove(placementId);
        playing.put(placementId, callback);

        Intent intent = new Intent(appContext, AdActivity.class);
        intent.putExtra(AdActivity.EXTRA_PLACEMENT, placementId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    static void onAdActivityStarted(String placementId) {
        PlayAdCallback callback = playing.get(placementId);
        if (callback != null) {
            callback.onAdStart(placementId);
        }
    }

    static void onAdActivityClosed(String placementId, boolean completed) {
        PlayAdCallback callback = playing.remove(placementId);
        if (callback != null) {
            callback.onAdEnd(placementId, completed);
        }
    }
}
