/*
 * Places the banner network's view into a frame the caller gives and takes it out again. show sets
 * up the network and tracking from the grid's banner config, keeps the frame and view for hide,
 * and reports success through the callback set beforehand.
 */
package com.ixtenix.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtenix.ads.adapters.SoomlaManager;
import com.ixtenix.ads.adapters.SuperawesomeManager;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;

import tv.superawesome.sdk.publisher.SABannerAd;

/**
 * Banners: the banner network's view, put into the frame the caller gives.
 */
public class O7Banners {

    private static final O7AdsLogger logger = O7AdsLoggerFactory.getO7AdsLogger(O7Banners.class);

    private final O7AdInfo info = new O7AdInfo(O7AdType.BANNER);
    private O7AdCallbacks callback;
    private FrameLayout frame;
    private SABannerAd bannerView;

    O7Banners() {
    }

    public void setCallback(O7AdCallbacks callback) {
        this.callback = callback;
    }

    public void show(Activity activity, FrameLayout frame) {
        logger.debug("show");
        SuperawesomeManager.getInstance().init(activity);
        SoomlaManager.initSoomlaIfSetInGrid(activity, O7Ads.getBannerConfig());

        // Kept so that hide removes the view from the same frame it was added to.
        this.frame = frame;
        bannerView = new SABannerAd(activity);
        frame.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Both successes are reported right after the view is added, without waiting on the
        // network, so setCallback must come before show.
        callback.onAdLoadSuccess(info);
        callback.onAdShowSuccess(info);
    }

    /**
     * Takes the banner out of its frame; nothing happens when none is shown.
     */
    public void hide() {
        logger.debug("hide");
        // bannerView is null before any show and after a hide, so a second hide does nothing.
        if (bannerView != null) {
            frame.removeView(bannerView);
            bannerView = null;
            frame = null;
        }
    }
}
