package com.ixtenix.ads.utils.preferences;

import android.app.Activity;
import android.preference.PreferenceManager;

public class AdsPreferenceUtil {

    /**
     * Reads a check box of the debug Preferences screen ("adsInTestMode", "debugMode"); false
     * until it has been checked.
     */
    public static boolean isAdsPreferenceChecked(Activity activity, String key) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false);
    }
}
