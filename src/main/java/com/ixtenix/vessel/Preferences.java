package com.ixtenix.vessel;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixtenix.o7vessel.R;

/**
 * The ads debug menu (StartupActivity.showAdsDebugMenu): check boxes kept in the default shared
 * preferences, read by the ad adapters.
 */
public class Preferences extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
