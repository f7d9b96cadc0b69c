/*
 * Checks that a sign-in requested before the game starts does not block later sign-ins, that
 * scores submitted while signed out are not recorded, and that showing a leaderboard signs in and
 * then opens it. Each step idles the main looper for 100 ms before asserting. The leaderboard
 * screen is identified by GamesActivity and the leaderboard id it carries.
 */
package com.ixtenix.vessel;

import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.ui.GamesActivity;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The leaderboard signs in first, then opens; scores are submitted only when signed in. */
@RunWith(AppRunner.class)
public class LeaderboardTest {

    @Test
    public void showSignsInThenOpensTheLeaderboardAndScoresCountOnlyWhenSignedIn() throws Exception {
        GameCenterHelper.signIn(); // before the game center exists: must not block later sign-ins
        App app = App.start().gameLoaded();
        try {
            assertFalse(GameCenterHelper.isSignedIn());
            app.activity.submitLeaderboardScore("7", 100);
            app.idleFor(100);
            // While signed out, the score of 100 leaves no best score under id 7.
            assertNull(Games.Leaderboards.getBestScores().get("7"));

            app.activity.showLeaderboard("7");
            app.idleFor(100);
            // Showing the leaderboard performs the sign-in and then starts the games screen for
            // the same id.
            assertTrue(GameCenterHelper.isSignedIn());
            Intent screen = App.nextStartedActivity();
            assertEquals(GamesActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals("7", screen.getStringExtra(GamesActivity.EXTRA_LEADERBOARD_ID));

            app.activity.submitLeaderboardScore("7", 250);
            app.idleFor(100);
            // Once signed in, a submission of 250 becomes the best score.
            assertEquals(Long.valueOf(250), Games.Leaderboards.getBestScores().get("7"));
        } finally {
            app.stop();
        }
    }
}
