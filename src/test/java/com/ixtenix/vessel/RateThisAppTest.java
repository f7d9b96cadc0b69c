/*
 * Asks three times: while settings are open, after settings close, and after the user has rated.
 * Only the second request shows the dialog. Rating opens the store page and leaves the
 * RateThisAppShown flag set in prefs, and the third request then shows nothing.
 */
package com.ixtenix.vessel;

import android.content.Context;

import com.ixtenix.o7vessel.R;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rate this app is asked once, never over the settings; "Rate" opens the store. */
@RunWith(AppRunner.class)
public class RateThisAppTest {

    @Test
    public void askedOnceNotOverSettingsAndRateOpensTheStore() throws Exception {
        App app = App.start().gameLoaded();
        try {
            app.activity.showSettings();
            app.idleFor(100);
            app.activity.showRateThisAppMaybe();
            app.idleFor(100);
            // While the settings dialog is open, the request shows no rate dialog.
            assertNull(App.dialog(RateThisAppDialog.class));
            app.click(App.dialog(SettingsViewDialog.class), R.id.btnCloseSettingsView);

            app.activity.showRateThisAppMaybe();
            app.idleFor(100);
            RateThisAppDialog dialog = App.dialog(RateThisAppDialog.class);
            assertNotNull(dialog);
            app.click(dialog, R.id.btnRate);
            // Rate starts the store page for this app's package.
            assertEquals("market://details?id=com.ixtenix", App.nextStartedActivity().getDataString());
            assertTrue(app.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                    .getBoolean("RateThisAppShown", false));

            // With the flag set, a later request shows nothing.
            app.activity.showRateThisAppMaybe();
            app.idleFor(100);
            assertNull(App.dialog(RateThisAppDialog.class));
        } finally {
            app.stop();
        }
    }
}
