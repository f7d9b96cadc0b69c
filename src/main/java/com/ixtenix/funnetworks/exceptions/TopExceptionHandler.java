package com.ixtenix.funnetworks.exceptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * The app's default handler for uncaught exceptions. A crash is stored and sent to the backend at
 * the next start (checkAndShowStackTrace). Engine errors come in through uncaughtException as
 * EngineException: they are stored the same way, but the app runs on.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = TopExceptionHandler.class.getSimpleName();
    private static final String PREFS_NAME = "top_exception_handler";
    private static final String PREF_STACK_TRACE = "stackTrace";
    private static final String PREF_TIME = "time";

    private final OnTopExceptionCallback mCallback;
    private final Application mApplication;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    public TopExceptionHandler(OnTopExceptionCallback callback, Application application) {
        mCallback = callback;
        mApplication = application;
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        android.util.Log.e(TAG, "Uncaught exception on thread " + thread.getName(), throwable);

        // commit(): the trace must be on disk before the process may end
        getPreferences().edit()
                .putString(PREF_STACK_TRACE, stackTrace.toString())
                .putLong(PREF_TIME, System.currentTimeMillis())
                .commit();

        mCallback.safelyCloseAndFinish();

        if (!(throwable instanceof EngineException) && mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Sends a stored stack trace to the backend off the main thread and clears it once the backend
     * took it (status 200). Builds that are not RC also show it in a dialog.
     */
    public void checkAndShowStackTrace(Activity activity) {
        final SharedPreferences prefs = getPreferences();
        final String stackTrace = prefs.getString(PREF_STACK_TRACE, null);
        if (stackTrace == null) {
            return;
        }
        final long time = prefs.getLong(PREF_TIME, 0);
        final String appId = mApplication.getPackageName();
        final String appVersion = Util.getVersionName(mApplication);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("appId", appId);
                    body.put("appVersion", appVersion);
                    body.put("time", time);
                    body.put("stackTrace", stackTrace);

                    JSONObject response = FunNetworks.postToBackend("/rest/crashes", body.toString(),
                            new StringBuilder());
                    int responseCode = response.getInt("responseCode");
                    Logger.debug(TAG, "Stack trace sent, response code " + responseCode);
                    if (responseCode == 200) {
                        // a newer trace stored meanwhile stays for the next start
                        if (stackTrace.equals(prefs.getString(PREF_STACK_TRACE, null))) {
                            prefs.edit().remove(PREF_STACK_TRACE).remove(PREF_TIME).commit();
                        }
                    }
                } catch (Exception e) {
                    Logger.warning(TAG, "Unable to send stack trace", e);
                }
            }
        }, "StackTraceSender").start();

        if (!AppConfig.RC) {
            new AlertDialog.Builder(activity)
                    .setTitle("Stack trace")
                    .setMessage(stackTrace)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private SharedPreferences getPreferences() {
        return mApplication.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
