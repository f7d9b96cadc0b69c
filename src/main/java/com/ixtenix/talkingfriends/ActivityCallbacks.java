/*
 * Keeps a weak reference to the activity given to register() and listens to all of the
 * application's activity lifecycle events. When any other activity is created or started, it sets
 * a flag that isNewActivityStarted() reports. The flag is only ever set, never cleared, so a fresh
 * instance from create() is needed for each period being watched. unregister() removes the
 * listener through the activity's application.
 */
package com.ixtenix.talkingfriends;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Watches the application's activities after register(), to tell whether another activity (for
 * example a full-page ad) was created or started since.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Weak, so these callbacks do not keep the activity alive. Before register() it holds null, so
     * any activity counts as new.
     */
    private WeakReference<Activity> registeredOn = new WeakReference<Activity>(null);
    /**
     * Volatile, so a read on another thread sees the value written by the lifecycle callbacks.
     */
    private volatile boolean newActivityStarted = false;

    public static ActivityCallbacks create() {
        return new ActivityCallbacks();
    }

    public static void register(Activity activity, ActivityCallbacks callbacks) {
        // Set before registering, so the first callback already compares against this activity.
        callbacks.registeredOn = new WeakReference<Activity>(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public static void unregister(Activity activity, ActivityCallbacks callbacks) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
    }

    public boolean isNewActivityStarted() {
        return newActivityStarted;
    }

    private void onActivityAppeared(Activity activity) {
        // Compared by identity, so the registered activity restarting (for example after an ad
        // closes) never sets the flag. Once that activity is garbage-collected, get() returns null
        // and every activity counts as new.
        if (activity != registeredOn.get()) {
            newActivityStarted = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onActivityAppeared(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onActivityAppeared(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
