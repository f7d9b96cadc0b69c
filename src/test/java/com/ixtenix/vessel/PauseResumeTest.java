/*
 * Checks that pausing the activity pauses the engine player, and that engine messages produced
 * while paused are held and then delivered in order on resume. It also checks that an ad which
 * pauses the engine, together with the activity pause it causes, gives exactly one pause and one
 * resume. Calls are counted relative to counts taken before each step, because startup has already
 * recorded pause and resume calls of its own.
 */
package com.ixtenix.vessel;

import com.ixtenix.o7vessel.R;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;
import com.vungle.warren.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pauses of the activity and of ads pause the engine and hold its messages. */
@RunWith(AppRunner.class)
public class PauseResumeTest {

    /**
     * Counts exact matches only, so "pause()" does not match "pause(x)".
     */
    private static int calls(String call) {
        return Collections.frequency(App.playerCalls(), call);
    }

    @Test
    public void activityPauseHoldsEngineMessagesUntilResumeInOrder() throws Exception {
        App app = App.start().gameLoaded();
        try {
            int pauses = calls("pause()"), resumes = calls("resume()");
            app.controller.pause();
            assertEquals(pauses + 1, calls("pause()"));
            // Both actions run while paused; their engine messages are held rather than sent.
            app.activity.retrieveIapPrices();
            app.activity.showSettings();
            app.idleFor(100);
            app.click(App.dialog(SettingsViewDialog.class), R.id.btnCloseSettingsView);
            assertFalse(App.engineGot("_OnIapPricesRetrieved"));
            assertFalse(App.engineGot("_OnSettingsMenuClosed"));

            // Messages sent before resume are skipped, so only those released by resume are
            // examined.
            int sent = App.engineMessages().size();
            app.controller.resume();
            app.idleFor(100);
            assertEquals(resumes + 1, calls("resume()"));
            // Held messages arrive in the order they were produced: prices first, then the
            // settings close.
            List<String> got = App.engineMessages().subList(sent, sent + 2);
            assertTrue(got.toString(), got.get(0).startsWith("_OnIapPricesRetrieved("));
            assertEquals("_OnSettingsMenuClosed()", got.get(1));
        } finally {
            app.stop();
        }
    }

    @Test
    public void adShowPausesEngineOnceWithActivityPause() throws Exception {
        App app = App.start().gameLoaded();
        try {
            assertTrue(app.waitFor(app.activity::isRewardedVideoLoaded));
            int pauses = calls("pause()"), resumes = calls("resume()");
            app.activity.showRewardedVideo();
            app.idleFor(100);
            app.controller.pause(); // the ad screen covers the game
            // The ad's pause and the activity's pause together add a single pause.
            assertEquals(pauses + 1, calls("pause()"));

            AdActivity ad = app.startActivity(AdActivity.class, App.nextStartedActivity()).get();
            // Back closes the ad: the engine resumes once and gets a no-reward close.
            ad.onBackPressed();
            app.idleFor(100);
            assertEquals(resumes + 1, calls("resume()"));
            assertTrue(App.engineGot("_OnFullpageAdvertClosed(isRewardedVideo:true;shouldGiveReward:false)"));
            // The activity's own resume then adds no second resume.
            app.controller.resume();
            assertEquals(resumes + 1, calls("resume()"));
        } finally {
            app.stop();
        }
    }
}
