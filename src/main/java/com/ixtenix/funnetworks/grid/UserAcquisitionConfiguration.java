/*
 * Holds the list of ad networks from the user-acquisition part of a grid response. A single
 * instance is loaded lazily from the shared preferences file named prefs. If nothing parsable is
 * stored, an empty instance is created instead. onReceiveNewGrid swaps in a freshly parsed
 * instance and stores the raw JSON for the next load.
 */
package com.ixtenix.funnetworks.grid;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

public class UserAcquisitionConfiguration {
    private static final String TAG = UserAcquisitionConfiguration.class.getSimpleName();

    @JsonProperty("aANs")
    private String[] appsFlyerAdNetworks = null;

    static final String MAIN_GRID_TAG = "uAC";
    private static final String SHARED_PREF_USER_ACQUISITION = "userAcquisitionConf";

    private static volatile UserAcquisitionConfiguration singleton;

    public static UserAcquisitionConfiguration getInstance(@NonNull Context context) {
        if (singleton == null) {
            synchronized (UserAcquisitionConfiguration.class) {
                // Re-checked inside the lock, so only the first thread to get here reads and
                // parses the stored JSON.
                if (singleton == null) {
                    UserAcquisitionConfiguration userConf = null;
                    String jsonString = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(SHARED_PREF_USER_ACQUISITION, null);
                    if (jsonString != null) {
                        try {
                            userConf = Util.JSONStringToObj(jsonString, UserAcquisitionConfiguration.class);
                        } catch (IOException e) {
                            Logger.warning(TAG, "Unable to parse stored configuration: \"%s\"", jsonString, e);
                        }
                    }
                    if (userConf != null) {
                        singleton = userConf;
                    } else {
                        singleton = new UserAcquisitionConfiguration();
                    }
                }
            }
        }
        return singleton;
    }

    static void onReceiveNewGrid(@NonNull JSONObject json, @NonNull Context context) {
        Logger.verbose(TAG, "Received new grid data: \"%s\"", json);
        try {
            UserAcquisitionConfiguration newConf = Util.JSONStringToObj(json.toString(), UserAcquisitionConfiguration.class);
            // A null result leaves the current instance and the stored JSON untouched.
            if (newConf == null) {
                Logger.warning(TAG, "Received null config, skipping");
                return;
            }
            synchronized (UserAcquisitionConfiguration.class) {
                singleton = newConf;
            }
            // Written after the swap; because apply is asynchronous, storage may briefly lag
            // behind memory.
            context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString(SHARED_PREF_USER_ACQUISITION, json.toString()).apply();
        } catch (IOException e) {
            Logger.warning(TAG, "Unable to update UserAcquisitionConfiguration from Grid: \"%s\"", json, e);
        }
    }

    /**
     * Returns null whenever no loaded or received grid supplied this list.
     */
    public String[] getAppsFlyerConsentAdNetworks() {
        return appsFlyerAdNetworks;
    }
}
