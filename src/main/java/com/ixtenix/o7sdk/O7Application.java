/*
 * Installs an application-wide TopExceptionHandler when the app is created and passes it, along
 * with the application context, to NonFatalReporting. The callback given to the handler calls
 * EventTracker.sessionEndFailSafe. startupTime is fixed once, when the class loads.
 */
package com.ixtenix.o7sdk;

import android.app.Application;

import com.ixtenix.funnetworks.exceptions.NonFatalReporting;
import com.ixtenix.funnetworks.exceptions.OnTopExceptionCallback;
import com.ixtenix.funnetworks.exceptions.TopExceptionHandler;
import com.ixtenix.funnetworks.tracker.EventTracker;

public class O7Application extends Application {
    public final static long startupTime = System.currentTimeMillis();

    /**
     * Static so that getTopExceptionHandler can return it from anywhere; it stays null until
     * onCreate has run.
     */
    private static TopExceptionHandler mTopExceptionHandler;

    public void onCreate() {
        super.onCreate();

        mTopExceptionHandler = new TopExceptionHandler(new OnTopExceptionCallback() {
            @Override
            public void safelyCloseAndFinish() {
                EventTracker.sessionEndFailSafe(getApplicationContext());
            }
        }, this);


        NonFatalReporting.setContext(getApplicationContext());
        NonFatalReporting.setTopExceptionHandler(mTopExceptionHandler);
    }

    public static TopExceptionHandler getTopExceptionHandler() {
        return mTopExceptionHandler;
    }
}
