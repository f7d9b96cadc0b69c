/*
 * Creates the billing settings object by reflection and fills its key from the calling activity's
 * string resources.
 */
package com.ixtenix.talkingfriends.billing;

import android.app.Activity;

import com.ixtenix.R;
import com.ixtenix.talkingfriends.billing.impl.BillingPreferences;

public class BillingConfigurator {

    /**
     * Creates the billing preferences and fills the store's public key from the string
     * resource billing_public_key.
     */
    public static BillingPreferences setUpBillingPreferences(Activity activity,
            Class<BillingPreferences> preferencesClass) {
        BillingPreferences preferences;
        try {
            // Needs an accessible no-argument constructor. Any reflective failure is rethrown as
            // IllegalStateException with the original cause.
            preferences = preferencesClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + preferencesClass.getName(), e);
        }
        preferences.publicKey = activity.getString(R.string.billing_public_key);
        return preferences;
    }
}
