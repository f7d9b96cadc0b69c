package com.ixtenix.funnetworks;

import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.util.Logger;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics events, queued with EventTracker and sent with its queue.
 */
public class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();

    /**
     * Queues {"name": name, ...}. An even number of params is read as key/value pairs
     * ("lbid", id, "gcuser", "1"); any other number is kept as the list "params".
     */
    public static void logEvent(String name, Object... params) {
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            if (params.length % 2 == 0) {
                for (int i = 0; i < params.length; i += 2) {
                    event.put(String.valueOf(params[i]), params[i + 1] == null ? JSONObject.NULL : params[i + 1]);
                }
            } else {
                event.put("params", new JSONArray(Arrays.asList(params)));
            }
        } catch (JSONException e) {
            Logger.warning(TAG, "Unable to log event " + name, e);
            return;
        }
        Logger.debug(TAG, "logEvent " + event);
        EventTracker.add(event);
    }
}
