package com.ixtenix.vessel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity the vessel works with: the one most recently created or resumed.
 * StartupApplication registers it for the activity lifecycle callbacks.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker instance = new ActivityTracker();

    private volatile WeakReference<Activity> currentRunningActivity = new WeakReference<Activity>(null);

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * Null until the first activity is created.
     */
    public Activity getCurrentRunningActivity() {
        return currentRunningActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentRunningActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentRunningActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
