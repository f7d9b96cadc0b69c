/*
 * Stand-in for the ad tracking SDK (com.soomla.traceback.SoomlaTraceback): records the consent,
 * the start with its app id, device id and test mode, the listener, and the shutdown.
 */
package com.soomla.traceback;

import android.app.Activity;

public class SoomlaTraceback {

    private static final SoomlaTraceback INSTANCE = new SoomlaTraceback();

    private boolean userConsent;
    private boolean started;
    private String appId;
    private String udid;
    private boolean testMode;
    private AdListener adListener;

    public static SoomlaTraceback getInstance() {
        return INSTANCE;
    }

    public void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    /**
     * Only stores the arguments and sets the started flag; the activity is ignored, while the real
     * SDK begins its ad tracking here.
     */
    public void initializeWithoutGAIDCollection(Activity activity, String appId, String udid, boolean testMode) {
        this.appId = appId;
        this.udid = udid;
        this.testMode = testMode;
        started = true;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void shutdown() {
        started = false;
    }

    public boolean getUserConsent() {
        return userConsent;
    }

    public boolean isStarted() {
        return started;
    }

    public String getAppId() {
        return appId;
    }

    public String getUdid() {
        return udid;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
