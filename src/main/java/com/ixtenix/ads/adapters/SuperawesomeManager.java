/*
 * Keeps one shared instance that initializes the AwesomeAds SDK with the application at most once;
 * init is synchronized, so concurrent callers cannot both pass the flag check.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;

import tv.superawesome.sdk.publisher.AwesomeAds;

public class SuperawesomeManager {
    private static boolean initialized = false;
    private static SuperawesomeManager INSTANCE = new SuperawesomeManager();

    public static SuperawesomeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Activity activity) {
        if (!initialized) {
            AwesomeAds.init(activity.getApplication(), false);
            initialized = true;
        }
    }
}
