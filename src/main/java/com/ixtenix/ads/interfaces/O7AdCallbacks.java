package com.ixtenix.ads.interfaces;

public interface O7AdCallbacks {

    void onAdShowSuccess(O7AdInfo o7AdInfo);

    void onAdShowFail(O7AdType o7AdType);

    void onAdLoadSuccess(O7AdInfo o7AdInfo);

    void onAdLoadFail(O7AdType o7AdType);

    /**
     * @param reward true when the user earned the reward (a rewarded video watched to its end)
     */
    void onAdClosed(O7AdInfo o7AdInfo, boolean reward);

    void onAdClicked(O7AdInfo o7AdInfo);
}
