package com.ixtenix.funnetworks;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend address, user agent and device id shared by the SDK.
 */
public class FunNetworks {

    public static final String BACKEND_URL = "https://apps.vendor.example";

    /**
     * System property holding a base URL (e.g. http://127.0.0.1:8080) that replaces
     * {@link #BACKEND_URL} in every backend request.
     */
    public static final String DEV_SERVER_PROPERTY = "funnetworks.devServer";

    public static final String LIBRARY_VERSION = "1.0.0";

    /**
     * Preferences file of the SDK and the push-subscription key in it.
     */
    public static final String PREFS_NAME = "o7sdk";
    public static final String PREF_PUSH_SUBSCRIBED = "pushSubscribed";

    private static Context appContext;

    /**
     * Keeps the application context; called by O7SDK.onCreate.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean useDevelServer() {
        String devServer = System.getProperty(DEV_SERVER_PROPERTY);
        return devServer != null && !devServer.isEmpty();
    }

    /**
     * Points a backend URL at the dev server when one is set, e.g.
     * "https://apps.vendor.example/rest/events" → "http://127.0.0.1:8080/rest/events".
     */
    public static String devMarkerReplaceUrl(String url) {
        if (useDevelServer() && url.startsWith(BACKEND_URL)) {
            return System.getProperty(DEV_SERVER_PROPERTY) + url.substring(BACKEND_URL.length());
        }
        return url;
    }

    /**
     * POSTs a JSON body to a backend path, through the dev server when one is set. Answers as
     * RESTClient.getJSONObject does; the response text is appended to {@code response}.
     */
    public static JSONObject postToBackend(String path, String jsonBody, StringBuilder response)
            throws IOException, JSONException {
        Map<String, String> headers = new TreeMap<String, String>();
        headers.put("Content-Type", "application/json");
        return RESTClient.getJSONObject(devMarkerReplaceUrl(BACKEND_URL + path), jsonBody,
                RESTClient.RequestType.POST, getUserAgent(), response, false, headers);
    }

    public static String getGridURLPrefix() {
        return BACKEND_URL + "/rest/grid/android";
    }

    public static String replaceApps2Maybe(String url, Activity activity) {
        return url;
    }

    public static String getUserAgent() {
        return "FunNetworks/" + LIBRARY_VERSION + " Android/" + Build.VERSION.RELEASE;
    }

    public static String getUDID() {
        return Util.getUDID(appContext);
    }

    public static boolean getIsSubscribedToPush(Activity activity) {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_PUSH_SUBSCRIBED, false);
    }
}
