package com.ixtenix.funnetworks.grid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.RESTClient;

import java.io.IOException;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the grid (the app's configuration JSON) off the main thread, hands its consent and
 * user-acquisition parts to {@link ConsentGrid} and {@link UserAcquisitionConfiguration}, keeps it
 * for {@link #getGrid()} and then tells the listener, all on the main thread.
 */
public class GridManager {
    private static final String TAG = GridManager.class.getSimpleName();

    public interface GridListener {
        /**
         * Main thread; ConsentGrid and UserAcquisitionConfiguration already have their parts.
         */
        void onGridReceived(JSONObject grid);

        /**
         * Main thread; the download failed or the answer was not a grid.
         */
        void onGridFailed();
    }

    private static final AtomicBoolean downloading = new AtomicBoolean(false);
    private static volatile JSONObject grid;

    /**
     * The last grid received in this process, or null.
     */
    public static JSONObject getGrid() {
        return grid;
    }

    /**
     * Starts a download unless one is already running.
     */
    public static void download(Context context, final GridListener listener) {
        if (!downloading.compareAndSet(false, true)) {
            Logger.debug(TAG, "Grid download already running");
            return;
        }
        final Context appContext = context.getApplicationContext();
        final String url = FunNetworks.devMarkerReplaceUrl(FunNetworks.getGridURLPrefix()
                + "?aId=" + appContext.getPackageName() + "&u=" + FunNetworks.getUDID());

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    StringBuilder response = new StringBuilder();
                    JSONObject result = RESTClient.getJSONObject(url, null, RESTClient.RequestType.GET,
                            FunNetworks.getUserAgent(), response, false, new TreeMap<String, String>());
                    int responseCode = result.getInt("responseCode");
                    if (responseCode == 200) {
                        json = new JSONObject(response.toString());
                    } else {
                        Logger.warning(TAG, "Grid download answered " + responseCode);
                    }
                } catch (IOException e) {
                    Logger.warning(TAG, "Grid download failed: %s", url, e);
                } catch (JSONException e) {
                    Logger.warning(TAG, "Grid is not JSON: %s", url, e);
                }
                downloading.set(false);

                final JSONObject newGrid = json;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (newGrid == null) {
                            listener.onGridFailed();
                            return;
                        }
                        onReceiveNewGrid(newGrid, appContext);
                        listener.onGridReceived(newGrid);
                    }
                });
            }
        }, "GridDownload").start();
    }

    private static void onReceiveNewGrid(JSONObject newGrid, Context appContext) {
        Logger.debug(TAG, "Grid received");
        grid = newGrid;
        JSONObject consent = newGrid.optJSONObject(ConsentGrid.MAIN_GRID_TAG);
        if (consent != null) {
            ConsentGrid.onReceiveNewGrid(consent, appContext);
        }
        JSONObject userAcquisition = newGrid.optJSONObject(UserAcquisitionConfiguration.MAIN_GRID_TAG);
        if (userAcquisition != null) {
            UserAcquisitionConfiguration.onReceiveNewGrid(userAcquisition, appContext);
        }
    }
}
