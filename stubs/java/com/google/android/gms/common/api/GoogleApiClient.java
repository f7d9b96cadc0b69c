/*
 * Stand-in for the sign-in client of the game services SDK. There is no account service here:
 * connect() signs in the device's local player at once; the player's id is made on the first
 * sign-in and kept in the app's preferences.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleApiClient {

    private static final String PREFS = "games_local_player";
    private static final String PLAYER_ID_KEY = "playerId";

    private final Context context;
    private String playerId;

    public GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(PLAYER_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PLAYER_ID_KEY, id).apply();
        }
        playerId = id;
    }

    public void disconnect() {
        playerId = null;
    }

    public boolean isConnected() {
        return playerId != null;
    }

    /**
     * @return the signed-in player's id, null when not connected
     */
    public String getPlayerId() {
        return playerId;
    }
}
