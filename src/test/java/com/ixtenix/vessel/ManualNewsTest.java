/*
 * Waits for the manual news to be reported ready, shows it, closes it, and then repeats the show
 * while offline. Each ready message carries a file path that must exist on disk. Closing is done
 * through the view whose content description contains "close", and the engine must be told of the
 * close. Offline, the no-internet dialog replaces the news.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manual news ready → engine, shown and closed; offline → no-internet dialog. */
@RunWith(AppRunner.class)
public class ManualNewsTest {

    @Test
    public void readyNewsReachesEngineShowsClosesAndOfflineShowsNoInternet() throws Exception {
        App app = App.start().gameLoaded();
        try {
            String ready = "_OnManualNewsReady(";
            // The ready message is sent asynchronously, so this polls for it.
            assertTrue(app.waitFor(() -> App.engineGot(ready)));
            for (String m : App.engineMessages()) {
                if (m.startsWith(ready)) {
                    // The text between the opening parenthesis and the final character must name
                    // an existing file; for example, "_OnManualNewsReady(/x/n.html)" yields
                    // "/x/n.html".
                    assertTrue(new File(m.substring(ready.length(), m.length() - 1)).isFile());
                }
            }

            app.activity.showManualNews();
            app.idleFor(100);
            Dialog news = App.dialog();
            assertEquals("NewsDialog", news.getClass().getSimpleName());
            ArrayList<View> close = new ArrayList<>();
            // The close control is found by content description, not by visible text.
            news.getWindow().getDecorView().findViewsWithText(close, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            close.get(0).performClick();
            app.idleFor(100);
            assertFalse(news.isShowing());
            // Closing the news reports the close to the engine.
            assertTrue(App.engineGot("_OnManualNewsClosed("));

            shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            app.activity.showManualNews();
            app.idleFor(100);
            assertNotNull(App.dialog(NoInternetConnectionDialog.class));
            // Offline, the no-internet dialog is also the dialog that App.dialog() returns with no
            // class, so no news dialog opened.
            assertSame(App.dialog(NoInternetConnectionDialog.class), App.dialog());
        } finally {
            app.stop();
        }
    }
}
