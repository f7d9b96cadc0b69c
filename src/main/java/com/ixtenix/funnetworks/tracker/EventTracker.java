package com.ixtenix.funnetworks.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The queue of events for the backend. Events are queued with add() and sent with send(); what is
 * not sent stays queued. sessionEndFailSafe() stores the queue so init() picks it up at the next
 * start.
 */
public class EventTracker {

    private static final String TAG = EventTracker.class.getSimpleName();
    private static final String PREFS_NAME = "event_tracker";
    private static final String PREF_UNSENT = "unsent";

    private static final List<JSONObject> queue = new ArrayList<JSONObject>();
    /**
     * One (daemon) sender thread, so sends run one after the other and each takes what is queued when it
     * runs.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "EventTracker");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static Context appContext;
    /**
     * Set once the queue was stored; from then on every send stores what is left.
     */
    private static boolean stored = false;

    /**
     * Keeps the application context and puts events stored at the end of the last session in
     * front of the queue.
     */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String unsent = prefs.getString(PREF_UNSENT, null);
        if (unsent != null) {
            List<JSONObject> loaded = new ArrayList<JSONObject>();
            try {
                JSONArray events = new JSONArray(unsent);
                for (int i = 0; i < events.length(); i++) {
                    loaded.add(events.getJSONObject(i));
                }
            } catch (JSONException e) {
                Logger.warning(TAG, "Unable to read stored events: " + unsent, e);
            }
            queue.addAll(0, loaded);
            prefs.edit().remove(PREF_UNSENT).commit();
            Logger.debug(TAG, "Loaded " + loaded.size() + " events from the last session");
        }
    }

    public static synchronized void add(JSONObject event) {
        queue.add(event);
    }

    /**
     * Posts the queue as a JSON array to the backend, off the calling thread. The events sent are
     * taken off the queue once the backend answers 200.
     */
    public static void send() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> batch;
                synchronized (EventTracker.class) {
                    if (queue.isEmpty()) {
                        return;
                    }
                    batch = new ArrayList<JSONObject>(queue);
                }
                try {
                    JSONObject response = FunNetworks.postToBackend("/rest/events",
                            new JSONArray(batch).toString(), new StringBuilder());
                    int responseCode = response.getInt("responseCode");
                    Logger.debug(TAG, "Sent " + batch.size() + " events, response code " + responseCode);
                    if (responseCode == 200) {
                        synchronized (EventTracker.class) {
                            queue.removeAll(batch);
                            if (stored && appContext != null) {
                                store(appContext);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.warning(TAG, "Unable to send events", e);
                }
            }
        });
    }

    /**
     * Stores the unsent events for the next start (commit: the app may be ending).
     */
    public static synchronized void sessionEndFailSafe(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        store(context);
        stored = true;
    }

    private static void store(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (queue.isEmpty()) {
            editor.remove(PREF_UNSENT);
        } else {
            editor.putString(PREF_UNSENT, new JSONArray(queue).toString());
        }
        editor.commit();
        Logger.debug(TAG, "Stored " + queue.size() + " unsent events");
    }
}
