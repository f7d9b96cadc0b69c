/*
 * Gates every log call on one volatile flag set through setEnabled, and forwards the message to
 * android.util.Log at debug, error, warning or verbose level. The format overloads take exactly
 * one argument, and the message is only built when logging is on.
 */
package com.ixtenix.funnetworks.util;

/**
 * Log facade of the SDK over android.util.Log. Silent until enabled (O7SDK.setEnableLogs).
 * Messages given as a format take their "%s" arguments through String.format.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "FunNetworks";

    /**
     * Volatile, so a change made on one thread is seen by the sender and download threads that
     * also log.
     */
    private static volatile boolean enabled = false;

    private Logger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void warning(String tag, String msg) {
        if (enabled) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void warning(String tag, String msg, Throwable t) {
        if (enabled) {
            android.util.Log.w(tag, msg, t);
        }
    }

    /**
     * The format gets exactly one argument; a format with more specifiers than that makes
     * String.format throw.
     */
    public static void warning(String tag, String fmt, Object arg, Throwable t) {
        if (enabled) {
            android.util.Log.w(tag, String.format(fmt, arg), t);
        }
    }

    public static void verbose(String tag, String fmt, Object arg) {
        if (enabled) {
            android.util.Log.v(tag, String.format(fmt, arg));
        }
    }
}
