package com.ixtenix.ads.interfaces;

/**
 * Called around a full-page ad: softPause once its screen has opened, softResume after it has closed.
 */
public interface O7SoftCallbacks {

    void softPause(O7AdInfo o7AdInfo);

    void softResume(O7AdInfo o7AdInfo);
}
