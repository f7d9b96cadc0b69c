/*
 * Opens the ads debug menu and checks that it is started as the Preferences activity. It then
 * starts that activity by hand, as the device would, and clicks the first two entries. After each
 * click it checks the preference value the ad code reads. Finally it loads the game and checks
 * that the tracking SDK came up in test mode.
 */
package com.ixtenix.vessel;

import android.content.Intent;
import android.preference.PreferenceActivity;

import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;
import com.soomla.traceback.SoomlaTraceback;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ads debug menu's check boxes are what the ad adapters read. */
@RunWith(AppRunner.class)
public class AdsDebugMenuTest {

    @Test
    public void checkedBoxesPutTrackingInTestMode() throws Exception {
        App app = App.start();
        try {
            StartupActivity.showAdsDebugMenu();
            // showAdsDebugMenu only asks Android to start the menu; the recorded intent is read
            // here and launched by the test.
            Intent intent = App.nextStartedActivity();
            assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
            // The game activity is paused while the menu is in front and resumed after it
            // finishes, as on a device.
            app.controller.pause();
            PreferenceActivity menu = app.startActivity(Preferences.class, intent).get();
            // A click toggles the check box at position 0 on; debugMode stays off until the next
            // click.
            menu.getListView().performItemClick(null, 0, 0); // adsInTestMode
            assertTrue(AdsPreferenceUtil.isAdsPreferenceChecked(app.activity, "adsInTestMode"));
            assertFalse(AdsPreferenceUtil.isAdsPreferenceChecked(app.activity, "debugMode"));
            menu.getListView().performItemClick(null, 1, 1); // debugMode
            assertTrue(AdsPreferenceUtil.isAdsPreferenceChecked(app.activity, "debugMode"));
            menu.finish();
            app.controller.resume();

            app.gameLoaded(); // the banner starts the tracking SDK
            // Both boxes are checked here, unlike the banner test, where adsInTestMode alone gave
            // no test mode.
            assertTrue(SoomlaTraceback.getInstance().isTestMode());
        } finally {
            app.stop();
        }
    }
}
