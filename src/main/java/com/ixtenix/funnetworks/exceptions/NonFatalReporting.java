package com.ixtenix.funnetworks.exceptions;

import android.content.Context;

/**
 * Keeps the application context and the top exception handler for reports of non-fatal errors.
 */
public class NonFatalReporting {

    private static Context context;
    private static TopExceptionHandler topExceptionHandler;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static void setTopExceptionHandler(TopExceptionHandler handler) {
        topExceptionHandler = handler;
    }
}
