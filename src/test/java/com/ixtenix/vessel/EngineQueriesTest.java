/*
 * Starts the app once and checks that the startup activity's synchronous queries agree with the
 * SDK. The queries covered are the device hash, the age gate, rewarded-video readiness and the two
 * sound settings.
 */
package com.ixtenix.vessel;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The engine's synchronous queries answer from the app. */
@RunWith(AppRunner.class)
public class EngineQueriesTest {

    @Test
    public void queriesAnswerUdidHashAgeGateRewardedVideoAndSoundDefaults() throws Exception {
        App app = App.start();
        try {
            StartupActivity a = app.activity;
            // The hash must be exactly 40 lowercase hex digits, and it must equal what the SDK
            // reports for the same activity.
            assertTrue(a.getUdidHash().matches("[0-9a-f]{40}"));
            assertEquals(O7SDK.getUDIDHash(a), a.getUdidHash());
            assertFalse(a.isAgeGatePassed());
            // A fresh app has no birth year, so the gate is closed; storing any year through the
            // SDK flips the activity's answer at once.
            O7SDK.setUserBirthYear(a, 1990);
            assertTrue(a.isAgeGatePassed());
            // Rewarded video loads asynchronously, so this polls instead of asserting at once.
            assertTrue(app.waitFor(a::isRewardedVideoLoaded));
            assertTrue(a.getMusicEnabled());
            assertTrue(a.getSfxEnabled());
        } finally {
            app.stop();
        }
    }
}
