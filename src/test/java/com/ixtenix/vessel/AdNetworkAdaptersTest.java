/*
 * Checks that the ad network adapters follow the user's consent answers and the grids. The first
 * test answers the first consent dialog with no, then selects every provider through the settings
 * consent tool, then turns ad tracking off. After each step it pauses and resumes the activity so
 * the adapters reload before Vungle's consent status is read. The second test checks the tracking
 * SDK's start values, and that a banner grid without tracking stops it while the banner network is
 * initialised once.
 */
package com.ixtenix.vessel;

import android.preference.PreferenceManager;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;
import com.soomla.traceback.SoomlaTraceback;
import com.vungle.warren.Vungle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import tv.superawesome.sdk.publisher.AwesomeAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ad networks' consent, init and tracking as the answers and the grid say. */
@RunWith(AppRunner.class)
public class AdNetworkAdaptersTest {

    @Test
    public void fullpageConsentNeedsProviderConsentAndAdTracking() throws Exception {
        App app = App.start();
        try {
            O7SDK.setUserBirthYear(app.activity, 1990);
            O7SDK.setUserGender(1);
            O7SDK.setAdTrackingEnabledStatus(app.activity, true);
            app.gameLoaded();
            // App.dialog returns null when no dialog of that class shows, so the click would then
            // fail with a NullPointerException.
            app.click(App.dialog(GdprConsentInitialDialog.class), R.id.btnNo);
            app.controller.pause().resume(); // back in the game: a new load
            app.idleFor(100);
            // A no answer leaves Vungle opted out even though ad tracking is enabled.
            assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus());

            app.activity.showSettings();
            app.idleFor(100);
            app.click(App.dialog(SettingsViewDialog.class), R.id.btnShowConsentTool);
            GdprConsentIbaProvidersDialog providers = App.dialog(GdprConsentIbaProvidersDialog.class);
            app.click(providers, R.id.btnSelectAll);
            // Submitting with all providers selected gives provider consent; with tracking
            // enabled, Vungle then opts in.
            app.click(providers, R.id.btnSubmit);
            app.controller.pause().resume();
            app.idleFor(100);
            assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus());

            // Turning ad tracking off alone brings Vungle back to opted out, while the provider
            // answer stays.
            O7SDK.setAdTrackingEnabledStatus(app.activity, false);
            app.controller.pause().resume();
            app.idleFor(100);
            assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus());
        } finally {
            app.stop();
        }
    }

    @Test
    public void bannerNetworkInitOnceAndTrackingFollowsGrid() throws Exception {
        App app = App.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(app.activity).edit()
                    .putBoolean("adsInTestMode", true).commit(); // without debugMode: no test mode
            app.gameLoaded();
            SoomlaTraceback tracking = SoomlaTraceback.getInstance();
            assertTrue(tracking.isStarted());
            assertEquals("tracking-app-0001", tracking.getAppId());
            assertFalse(tracking.isTestMode());

            app.activity.hideBanners();
            // The new banner grid has an ad entry and nothing for tracking, so after showBanners
            // the tracking SDK is no longer started.
            O7Ads.onGridReceived(app.activity, new JSONObject("{\"banner\":{\"ad\":{}}}"));
            app.activity.showBanners();
            assertFalse(tracking.isStarted());
            // Hiding and showing again does not initialise the banner network a second time.
            assertEquals(1, AwesomeAds.getInitCount());
        } finally {
            app.stop();
        }
    }
}
