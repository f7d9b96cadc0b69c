package com.ixtenix.vessel;

import com.ixtenix.o7sdk.O7Application;

/**
 * The application: the SDK's O7Application (crash handler) plus the activity tracking the vessel
 * relies on.
 */
public class StartupApplication extends O7Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    }
}
