/*
 * Opens the page twice: once online, expecting a browser view intent and no dialog, and once after
 * clearing the active network, expecting the no-internet dialog and no activity start.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Facebook page opens in the browser; offline the no-internet dialog shows instead. */
@RunWith(AppRunner.class)
public class LinksTest {

    @Test
    public void facebookPageOpensBrowserOrNoInternetDialogOffline() throws Exception {
        App app = App.start();
        try {
            app.activity.openFacebookPage();
            Intent browser = App.nextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://www.facebook.com/example-page/", browser.getDataString());
            // Online, the no-internet dialog does not appear.
            assertNull(App.dialog(NoInternetConnectionDialog.class));

            // A null active network makes the app's connectivity check report offline.
            shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            app.activity.openFacebookPage();
            app.idleFor(100);
            // Offline, no browser is started, and the dialog appears after the idle.
            assertNull(App.nextStartedActivity());
            assertNotNull(App.dialog(NoInternetConnectionDialog.class));
        } finally {
            app.stop();
        }
    }
}
