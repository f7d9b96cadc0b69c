package com.ixtenix.o7sdk;

/**
 * The app's side of the news: given to {@link O7SDK#onCreate}, told when news is ready and when
 * the news dialog closes. All calls come on the main thread.
 */
public interface O7CrossPromoControllerExtended {

    /**
     * Asked at start: true makes the auto news showable again in this start.
     */
    boolean onAutoNewsResetOnStart();

    void onAutoNewsReady(boolean topOfTheStack);

    void onManualNewsReady(boolean isReady);

    void onAutoNewsClosed();

    void onManualNewsClosed();
}
