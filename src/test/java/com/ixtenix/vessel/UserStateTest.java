/*
 * Drives the activity's user state calls against the test backend. Commit stores the game's JSON
 * with common params added, and read gives it back without them. Sync reports the state to the
 * engine, or shows a restore dialog when the backend holds other state under the device id or the
 * player id. Each test checks the wire modes the backend records.
 */
package com.ixtenix.vessel;

import android.content.Context;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** User state commit / read / sync and the restore flow; its wire modes and common params. */
@RunWith(AppRunner.class)
public class UserStateTest {

    /** A user past the age and gender gates who answers the consent question: initial views done. */
    private static App startPastInitialViews() throws Exception {
        // Setting birth year and gender first passes the age and gender gates, so the consent
        // dialog can be answered right after the game loads.
        App app = App.start();
        O7SDK.setUserBirthYear(app.activity, 1990);
        O7SDK.setUserGender(1);
        app.gameLoaded().click(App.dialog(GdprConsentInitialDialog.class), R.id.btnYes);
        return app;
    }

    private static String stored() {
        // Gives the raw stored state as committed, or null when nothing has been committed yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getString("vessel_user_state", null);
    }

    private static String udid(App app) {
        return com.ixtenix.funnetworks.util.Util.getUDID(app.activity);
    }

    private static RestoreStateDialog restoreDialog(App app) {
        // Polls, idling 10 per try, until the restore dialog appears; the assert fails the test if
        // waitFor gives up.
        assertTrue(app.waitFor(() -> {
            app.idleFor(10);
            return App.dialog(RestoreStateDialog.class) != null;
        }));
        return App.dialog(RestoreStateDialog.class);
    }

    @Test
    public void commitReadSyncThenRestoreOn406AndNewGameOn409() throws Exception {
        App app = startPastInitialViews();
        try {
            StartupActivity a = app.activity;
            a.commitUserState("{\"l\":2,\"hS\":30}");
            // The stored copy gains a pU key, yet readUserState gives back the committed JSON
            // unchanged.
            assertTrue(new JSONObject(stored()).has("pU"));
            assertEquals("{\"l\":2,\"hS\":30}", a.readUserState());
            a.syncUserState();
            assertTrue(app.waitFor(() -> App.engineGot("_OnUserStateSynced({\"l\":2,\"hS\":30})")));

            // Backend state under this device's id that differs from the local one makes the next
            // sync show the restore dialog, and restoring hands the backend's state to the engine.
            app.backend.putUserState(udid(app), null, "{\"l\":7,\"hS\":900}");
            a.syncUserState();
            app.click(restoreDialog(app), R.id.btnRestoreGame);
            assertTrue(app.waitFor(() -> App.engineGot("_OnUserStateSynced({\"l\":7,\"hS\":900})")));

            GameCenterHelper.rememberSignInStatus(true);
            app.backend.putUserState(null, "GP|" + GameCenterHelper.getPlayerId(), "{\"l\":9,\"hS\":5000}");
            // Committing again with sign-in remembered adds rId GP|playerId, so this sync meets
            // the backend state stored under the player id.
            a.commitUserState(a.readUserState());
            a.syncUserState();
            RestoreStateDialog dialog = restoreDialog(app);
            app.click(dialog, R.id.btnStartNewGame);
            app.click(dialog, R.id.btnYesNewGame);
            assertTrue(app.waitFor(() -> app.backend.userStateModes().size() == 5));
            // Modes per sync and choice: the first sync sends NONE; the second sends NONE, then
            // restore sends RESTORED; the third sends NONE, then new game sends MASTER.
            assertEquals(Arrays.asList("NONE", "NONE", "RESTORED", "NONE", "MASTER"), app.backend.userStateModes());
        } finally {
            app.stop();
        }
    }

    @Test
    public void restoreDialogSendsNewOn406AndRestoredOn409() throws Exception {
        App app = startPastInitialViews();
        try {
            StartupActivity a = app.activity;
            a.commitUserState("{\"l\":1,\"hS\":5}");
            app.backend.putUserState(udid(app), null, "{\"l\":4,\"hS\":40}");
            a.syncUserState();
            RestoreStateDialog dialog = restoreDialog(app);
            app.click(dialog, R.id.btnStartNewGame);
            app.click(dialog, R.id.btnYesNewGame);
            assertTrue(app.waitFor(() -> app.backend.userStateModes().size() == 2));

            GameCenterHelper.rememberSignInStatus(true);
            app.backend.putUserState(null, "GP|" + GameCenterHelper.getPlayerId(), "{\"l\":6,\"hS\":60}");
            a.commitUserState("{\"l\":1,\"hS\":5}");
            a.syncUserState();
            app.click(restoreDialog(app), R.id.btnRestoreGame);
            assertTrue(app.waitFor(() -> app.backend.userStateModes().size() == 4));
            // Compared with the first test, a new game sends NEW after a device-id conflict but
            // MASTER after a player-id one, while restoring sends RESTORED after either.
            assertEquals(Arrays.asList("NONE", "NEW", "NONE", "RESTORED"), app.backend.userStateModes());
        } finally {
            app.stop();
        }
    }

    @Test
    public void commonParamsFollowPayingFlagAndRememberedSignInAndAreStrippedOnRead() throws Exception {
        // The paying flag is stored before start, and the commit below reports it as pU true.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("vessel_is_paying_user", true).commit();
        App app = App.start();
        try {
            StartupActivity a = app.activity;
            GameCenterHelper.rememberSignInStatus(true);
            // Sign-in is remembered but no signIn() has run, so no rId is added, and readUserState
            // returns the state without acId.
            a.commitUserState("{\"l\":1,\"acId\":\"x\"}");
            assertTrue(new JSONObject(stored()).getBoolean("pU"));
            assertFalse(new JSONObject(stored()).has("rId"));
            assertEquals("{\"l\":1}", a.readUserState());

            GameCenterHelper.rememberSignInStatus(false);
            GameCenterHelper.signIn();
            a.commitUserState("{\"l\":2}");
            // Being signed in without remembering adds no rId either; only both together, below,
            // add it.
            assertFalse(new JSONObject(stored()).has("rId"));

            GameCenterHelper.rememberSignInStatus(true);
            a.commitUserState("{\"l\":3}");
            assertEquals("GP|" + GameCenterHelper.getPlayerId(), new JSONObject(stored()).getString("rId"));
            assertEquals("{\"l\":3}", a.readUserState());

            // Input that is not JSON is stored and read back as given, with nothing added.
            a.commitUserState("not json");
            assertEquals("not json", stored());
            assertEquals("not json", a.readUserState());
        } finally {
            app.stop();
        }
    }
}
