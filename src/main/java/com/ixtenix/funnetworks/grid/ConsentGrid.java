/*
 * Holds the consent settings from a grid response: whether consent is required, which ad networks
 * need it, a base time and how long consent stays valid. One process-wide instance is loaded
 * lazily from shared preferences. It falls back to defaults when nothing is stored or the stored
 * JSON cannot be parsed. onReceiveNewGrid replaces the instance and saves the raw JSON so the next
 * load reads the same data.
 */
package com.ixtenix.funnetworks.grid;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixtenix.funnetworks.consent.ConsentProvider;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

public class ConsentGrid {
    private static final String TAG = ConsentGrid.class.getSimpleName();

    @JsonProperty("cR")
    private boolean consentRequired = false;

    @JsonProperty("cFANs")
    private List<ConsentProvider> consentForAdNetworks = new ArrayList<>();

    /**
     * Stays -1 when the grid supplies no base time.
     */
    @JsonProperty("fCBD")
    private long consentBaseTime = -1;

    @JsonProperty("cVIDs")
    private long consentValidPeriodDays = DEFAULT_VALID_PERIOD_DAYS;

    private static final long DEFAULT_VALID_PERIOD_DAYS = 364;

    static final String MAIN_GRID_TAG = "iGC";
    private static final String SHARED_PREFERENCES_NAME = "consent_preferences";
    private static final String SHARED_PREF_GRID = "grid";


    /**
     * Volatile, so the unlocked first null check in getInstance sees an instance only after it is
     * fully built.
     */
    private static volatile ConsentGrid singleton;

    public static ConsentGrid getInstance(@NonNull Context context) {
        if (singleton == null) {
            synchronized (ConsentGrid.class) {
                if (singleton == null) {
                    ConsentGrid grid = null;
                    // The stored string is the JSON that onReceiveNewGrid saved.
                    String jsonString = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(SHARED_PREF_GRID, null);
                    if (jsonString != null) {
                        try {
                            grid = Util.JSONStringToObj(jsonString, ConsentGrid.class);
                        } catch (IOException e) {
                            Logger.warning(TAG, "Unable to parse stored consent grid: " + jsonString, e);
                        }
                    }
                    if (grid != null) {
                        singleton = grid;
                    } else {
                        singleton = new ConsentGrid();
                    }
                }
            }
        }
        return singleton;
    }

    static void onReceiveNewGrid(@NonNull JSONObject json, @NonNull Context context) {
        Logger.verbose(TAG, "Received new grid data: \"%s\"", json);
        try {
            ConsentGrid newConf = Util.JSONStringToObj(json.toString(), ConsentGrid.class);
            if (newConf == null) {
                Logger.warning(TAG, "Received null config, skipping");
                return;
            }
            // The swap takes the same lock getInstance uses, and getInstance re-checks for null
            // inside that lock, so a concurrent first load cannot overwrite a grid that was just
            // received.
            synchronized (ConsentGrid.class) {
                singleton = newConf;
            }
            // Saved only after a successful parse, so a bad payload leaves both memory and storage
            // unchanged.
            context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(SHARED_PREF_GRID, json.toString()).apply();
        } catch (IOException e) {
            Logger.warning(TAG, "Unable to update ConsentGrid from Grid: \"%s\"", json, e);
        }
    }

    public boolean isConsentRequired() {
        return consentRequired;
    }

    public List<ConsentProvider> getConsentForAdNetworks() {
        return consentForAdNetworks;
    }

    public long getConsentValidPeriod() {
        // The day count is a long, so the product is computed in long arithmetic. The default 364
        // days gives 364 × 86,400,000 = 31,449,600,000 ms.
        return consentValidPeriodDays * 24 * 3600 * 1000;
    }

    public long getConsentBaseTime() {
        return consentBaseTime;
    }
}
