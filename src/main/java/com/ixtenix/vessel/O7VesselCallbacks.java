package com.ixtenix.vessel;

/**
 * What the vessel reports to the game's activity (StartupActivity), which passes it on to the
 * engine.
 */
public interface O7VesselCallbacks {

    void onRewardedVideoStateChanged(boolean videoLoaded);

    void onConfigurationStateChanged(boolean configurationAvailable);

    void onManualNewsClosed();

    void onAutomaticNewsClosed();

    void onFullpageAdvertClosed(boolean isRewardedVideo, boolean shouldGiveReward);

    void onUserStateSynced();

    void onSettingsMenuClosed();

    void onManualNewsReady(String localPath);

    void hideRemoveAdsIAPButton();

    void onIapPricesRetrieved(String iapPrices);

    void pauseGame();

    void resumeGame();
}
