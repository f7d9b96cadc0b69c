/*
 * Reports an engine error through saveAndSendStackTrace. It checks that the error is stored in the
 * top_exception_handler preferences, without finishing the activity or reaching the backend. It
 * then destroys the activity and builds a new one, which sends the stored report to the backend
 * and removes it.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An engine error is stored without ending the app, then sent and cleared at the next start. */
@RunWith(AppRunner.class)
public class EngineErrorTest {

    @Test
    public void engineErrorIsStoredThenSentAtNextStart() throws Exception {
        App app = App.start();
        try {
            app.activity.saveAndSendStackTrace("NullReferenceException", "boom in Level.Update");
            assertFalse(app.activity.isFinishing());
            SharedPreferences stored = app.activity.getSharedPreferences("top_exception_handler", Context.MODE_PRIVATE);
            assertTrue(stored.getString("stackTrace", "").contains("boom in Level.Update"));
            app.idleFor(500);
            // After 500 ms of looper time no crash report has arrived, so nothing is sent during
            // the same run.
            assertTrue(app.backend.crashReports().isEmpty());

            app.controller.pause().stop().destroy();
            // A new activity stands for the next start, when the stored trace is sent.
            Robolectric.buildActivity(StartupActivity.class).setup();
            app.idleFor(100);
            assertTrue(app.waitFor(() -> !app.backend.crashReports().isEmpty()));
            assertTrue(app.backend.crashReports().get(0).contains("boom in Level.Update"));
            // The key is removed once the report has gone; waitFor polls because this happens
            // asynchronously.
            assertTrue(app.waitFor(() -> !stored.contains("stackTrace")));
        } finally {
            app.stop();
        }
    }
}
