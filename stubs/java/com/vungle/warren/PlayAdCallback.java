/* Stand-in for the full-page ad network SDK: the callback of Vungle.playAd. */
package com.vungle.warren;

public interface PlayAdCallback {

    /**
     * The ad's screen has opened.
     */
    void onAdStart(String placementId);

    /**
     * @param completed true when the video was watched to its end before the ad was closed
     */
    void onAdEnd(String placementId, boolean completed);

    void onError(String placementId, Throwable error);
}
