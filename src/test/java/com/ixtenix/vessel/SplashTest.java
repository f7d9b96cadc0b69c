/*
 * Checks that tip text and progress set on the activity reach the splash dialog: a progress
 * outside 1..100 leaves the bar invisible, a second tip does not replace the first, and progress
 * 40 shows both tip and bar.
 */
package com.ixtenix.vessel;

import android.view.View;

import com.ixtenix.o7vessel.R;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

/** The engine's tip and progress reach the splash while it shows. */
@RunWith(AppRunner.class)
public class SplashTest {

    @Test
    public void engineTipAndProgressShowOnTheSplash() throws Exception {
        App app = App.start();
        try {
            SplashViewDialog splash = App.dialog(SplashViewDialog.class);
            View bar = splash.findViewById(R.id.splashViewProgressBar);
            app.activity.setSplashViewProgress(0); // outside 1..100: ignored
            // Idling lets the activity's requests reach the dialog before its views are read, and
            // the later asserts wait the same way.
            app.idleFor(10);
            assertEquals(View.INVISIBLE, bar.getVisibility());

            app.activity.setSplashViewTipText("Collect the stars");
            app.activity.setSplashViewTipText("Later tip"); // only the first tip shows
            app.activity.setSplashViewProgress(40);
            app.idleFor(10);
            O7TextView tip = splash.findViewById(R.id.splashViewTip);
            assertEquals("Collect the stars", tip.getText().toString());
            assertEquals(View.VISIBLE, tip.getVisibility());
            assertEquals(View.VISIBLE, bar.getVisibility());
        } finally {
            app.stop();
        }
    }
}
