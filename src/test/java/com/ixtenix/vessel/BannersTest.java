/*
 * Checks the banner frame under the game: hideBanners empties it, and showBanners puts back
 * exactly one SuperAwesome banner view.
 */
package com.ixtenix.vessel;

import android.widget.FrameLayout;

import com.ixtenix.R;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import tv.superawesome.sdk.publisher.SABannerAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The engine shows and hides the banner under the game. */
@RunWith(AppRunner.class)
public class BannersTest {

    @Test
    public void hideRemovesBannerAndShowPutsOneBack() throws Exception {
        App app = App.start().gameLoaded();
        try {
            FrameLayout frame = app.activity.findViewById(R.id.main_banner_view);
            app.activity.hideBanners();
            assertEquals(0, frame.getChildCount());
            app.activity.showBanners();
            // A second call in a row must not add a second banner.
            app.activity.showBanners();
            assertEquals(1, frame.getChildCount());
            assertTrue(frame.getChildAt(0) instanceof SABannerAd);
        } finally {
            app.stop();
        }
    }
}
