/*
 * Checks what game load brings up for two kinds of user: a new one, and a returning one who has
 * answered every gate. For a new user, it checks that engine messages are held until load, that a
 * banner view is added, and that only the age gate opens. For a returning user, it checks that the
 * auto news dialog opens in place of any gate.
 */
package com.ixtenix.vessel;

import android.view.ViewGroup;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import tv.superawesome.sdk.publisher.SABannerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game has loaded: banners, then the first screen the user's answers call for. */
@RunWith(AppRunner.class)
public class GameLoadedTest {

    @Test
    public void newUserGetsBannersAndAgeGateAndQueuedMessages() throws Exception {
        App app = App.start();
        try {
            assertFalse(App.engineGot("_OnConfigurationStateChanged")); // held until loaded
            app.gameLoaded();
            // Loading releases the held message, and the configuration state arrives as true.
            assertTrue(App.engineGot("_OnConfigurationStateChanged(true)"));
            ViewGroup banner = app.activity.findViewById(R.id.main_banner_view);
            // The banner container's first child must be the banner SDK's view.
            assertTrue(banner.getChildAt(0) instanceof SABannerAd);
            // A new user sees only the age gate; the consent and splash dialogs are absent.
            assertNotNull(App.dialog(AgeGateDialog.class));
            assertNull(App.dialog(GdprConsentInitialDialog.class));
            assertNull(App.dialog(SplashViewDialog.class));
        } finally {
            app.stop();
        }
    }

    @Test
    public void returningUserGetsNewsInsteadOfGates() throws Exception {
        App app = App.start();
        try {
            O7SDK.setUserBirthYear(app.activity, 1990);
            O7SDK.setUserGender(2);
            O7SDK.setGdprConsentProviders(O7SDK.getGdprConsentProviders(1));
            // The news loads asynchronously; it must be ready before load for it to be shown.
            assertTrue(app.waitFor(O7SDK::isAutoNewsReady));
            app.gameLoaded();
            // The news dialog is matched by simple class name rather than by class.
            assertEquals("NewsDialog", App.dialog().getClass().getSimpleName());
            assertNull(App.dialog(AgeGateDialog.class));
            assertNull(App.dialog(GdprConsentInitialDialog.class));
            assertNull(App.dialog(SplashViewDialog.class));
        } finally {
            app.stop();
        }
    }
}
