/* Stand-in for the full-page ad network SDK: the callback of Vungle.loadAd. */
package com.vungle.warren;

public interface LoadAdCallback {

    void onAdLoad(String placementId);

    void onError(String placementId, Throwable error);
}
