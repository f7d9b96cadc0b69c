/*
 * Starts the app, lets the game load, and checks what the engine is told about configuration: true
 * plus a resume() player call when the backend answers, false and never true when the backend is
 * down.
 */
package com.ixtenix.vessel;

import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app starts, the splash runs, the engine is resumed and hears whether the grid came. */
@RunWith(AppRunner.class)
public class StartTest {

    @Test
    public void gridFromTheBackendReachesTheEngine() throws Exception {
        App app = App.start().gameLoaded();
        try {
            assertTrue(App.engineGot("_OnConfigurationStateChanged(true)"));
            assertTrue(App.playerCalls().contains("resume()"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void backendDownReportsNoConfiguration() {
        App app = App.startWithBackendDown().gameLoaded();
        try {
            assertTrue(App.engineGot("_OnConfigurationStateChanged(false)"));
            // Both outcomes are checked, since a false notice alone would not rule out a true one
            // as well.
            assertFalse(App.engineGot("_OnConfigurationStateChanged(true)"));
        } finally {
            app.stop();
        }
    }
}
