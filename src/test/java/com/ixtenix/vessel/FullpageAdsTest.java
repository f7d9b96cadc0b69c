/*
 * Drives full-page ads through the ad library's AdActivity: interstitial order after the auto
 * news, the paying-user rule, and when a rewarded video grants its reward. Each test starts the
 * app, calls the activity's show methods, then opens the requested ad activity by hand with
 * startActivity and clicks its buttons by text. Results are read from three places: recorded
 * activity starts, calls on the engine player, and messages sent to the engine. The helpers fail
 * the test directly when nothing was started or no view matches.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtenix.R;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;
import com.vungle.warren.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Interstitials and rewarded videos, and the paying user's rule. */
@RunWith(AppRunner.class)
public class FullpageAdsTest {

    /**
     * The exact engine message for a rewarded video closed without reward; the last test counts
     * how often it occurs.
     */
    private static final String NO_REWARD = "_OnFullpageAdvertClosed(isRewardedVideo:true;shouldGiveReward:false)";

    /** A returning user: gates answered, news ready. */
    private static App returning() throws Exception {
        App app = App.start();
        O7SDK.setUserBirthYear(app.activity, 1990);
        O7SDK.setUserGender(1);
        // With birth year, gender and consent all answered, no gate dialog is due, which is what
        // makes this user returning.
        O7SDK.setGdprConsentProviders(O7SDK.getGdprConsentProviders(1));
        // Both results are asserted so the helper fails early if the news never loads or no
        // interstitial is preloaded.
        assertTrue(app.waitFor(O7SDK::isAutoNewsReady));
        assertTrue(O7Vessel.isInterstitialLoaded());
        return app;
    }

    /**
     * Takes the next activity start the app requested and checks that it targets AdActivity; a
     * null intent (nothing started) fails with a NullPointerException.
     */
    private static Intent adStarted() {
        Intent intent = App.nextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Clicks the first view in the ad's window whose text contains the given string, which Android
     * matches ignoring case; no match throws IndexOutOfBoundsException.
     */
    private static void press(Activity ad, String text) {
        ArrayList<View> found = new ArrayList<>();
        ad.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * The most recent recorded engine-player call; an empty list throws.
     */
    private static String lastPlayerCall() {
        List<String> calls = App.playerCalls();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void autoNewsFirstThenInterstitialQueuedUntilLoaded() throws Exception {
        App app = returning().gameLoaded();
        try {
            // With the auto news ready at game load, the news dialog is shown and no ad activity
            // starts until it is dismissed.
            assertEquals("NewsDialog", App.dialog().getClass().getSimpleName());
            assertNull(App.nextStartedActivity());
            App.dialog().dismiss();
            // With the news gone, the preloaded interstitial starts at once.
            app.activity.showInterstitial();
            press(app.startActivity(AdActivity.class, adStarted()).get(), "Close");
            app.activity.showInterstitial(); // the next one is still loading
            // The request made while loading is not dropped: nothing starts now, but after 100 ms
            // of idle time the ad starts.
            assertNull(App.nextStartedActivity());
            app.idleFor(100);
            adStarted();
        } finally {
            app.stop();
        }
    }

    @Test
    public void payingUserGetsNoBannersNorInterstitials() throws Exception {
        // The paying flag is committed before startup, so it is already in place when the app
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit()
                .putBoolean("vessel_is_paying_user", true).commit();
        App app = returning().gameLoaded(); // the auto news is used up here
        try {
            app.activity.showBanners();
            app.activity.showInterstitial();
            app.idleFor(100);
            // Neither request has an effect: the banner container stays empty and no ad activity
            // is started.
            assertEquals(0, ((FrameLayout) app.activity.findViewById(R.id.main_banner_view)).getChildCount());
            assertNull(App.nextStartedActivity());
        } finally {
            app.stop();
        }
    }

    @Test
    public void rewardedVideoWatchedToItsEndGivesRewardWhileEnginePaused() throws Exception {
        // A fresh user with no gates answered: the rewarded video still loads and is announced to
        // the engine as available.
        App app = App.start().gameLoaded();
        try {
            assertTrue(App.engineGot("_OnRewardedVideoStateChanged(true)"));
            app.activity.showRewardedVideo();
            Activity ad = app.startActivity(AdActivity.class, adStarted()).get();
            // Opening the ad pauses the engine player; closing it resumes the player, and the
            // reward is granted only because the video was finished first.
            assertEquals("pause()", lastPlayerCall());
            press(ad, "Finish video");
            press(ad, "Close");
            assertEquals("resume()", lastPlayerCall());
            assertTrue(App.engineGot("_OnFullpageAdvertClosed(isRewardedVideo:true;shouldGiveReward:true)"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void rewardedVideoClosedEarlyOrNeverShownGivesNoReward() throws Exception {
        App app = App.start().gameLoaded();
        try {
            app.activity.showRewardedVideo();
            press(app.startActivity(AdActivity.class, adStarted()).get(), "Close");
            // Closing before the end yields exactly one no-reward message.
            assertEquals(1, Collections.frequency(App.engineMessages(), NO_REWARD));

            app.controller.pause().resume(); // back in the game: the next video loads
            app.idleFor(100);
            app.activity.showRewardedVideo(); // its ad activity never opens
            // After 3000 ms of idle time, the video whose activity never opened also reports a
            // no-reward close, bringing the count to two.
            app.idleFor(3000);
            assertEquals(2, Collections.frequency(App.engineMessages(), NO_REWARD));
        } finally {
            app.stop();
        }
    }
}
