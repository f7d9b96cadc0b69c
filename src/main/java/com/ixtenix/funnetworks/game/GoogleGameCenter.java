package com.ixtenix.funnetworks.game;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.event.EventBus;

/**
 * GameCenter over the game services SDK. The services answer only a signed-in player, so each
 * call below does nothing (or answers "not signed in") until signIn() has connected the client.
 */
public class GoogleGameCenter implements GameCenter {

    private static final String TAG = GoogleGameCenter.class.getSimpleName();

    private static final int REQUEST_LEADERBOARD = 5001;
    private static final int REQUEST_ACHIEVEMENTS = 5002;

    private final Activity activity;
    private final EventBus eventBus;
    private GoogleApiClient apiClient;

    public GoogleGameCenter(Activity activity, EventBus eventBus) {
        this.activity = activity;
        this.eventBus = eventBus;
    }

    @Override
    public void onCreate() {
        apiClient = new GoogleApiClient(activity);
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    @Override
    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    @Override
    public String getPlayerId() {
        return isSignedIn() ? Games.Players.getCurrentPlayerId(apiClient) : null;
    }

    /**
     * Connects the client, then fires -501 when the player is signed in, -500 otherwise.
     */
    @Override
    public boolean signIn() {
        apiClient.connect();
        boolean connected = apiClient.isConnected();
        Logger.debug(TAG, "signed in: " + connected);
        eventBus.fireEvent(connected ? -501 : -500, null);
        return connected;
    }

    /**
     * Disconnects the client and fires -500: the player is no longer signed in.
     */
    @Override
    public void signOut() {
        apiClient.disconnect();
        Logger.debug(TAG, "signed out");
        eventBus.fireEvent(-500, null);
    }

    /**
     * The leaderboard is the decimal string of the id; start is not used by this service.
     */
    @Override
    public void submitScore(int leaderboardId, long score, long start) {
        if (isSignedIn()) {
            Games.Leaderboards.submitScore(apiClient, String.valueOf(leaderboardId), score);
        }
    }

    @Override
    public void getScore(String leaderboardId, GameCenterCallback callback) {
        Long best = isSignedIn() ? Games.Leaderboards.getBestScore(apiClient, leaderboardId)
                : null;
        callback.onScore(best != null ? best : 0);
    }

    @Override
    public boolean openLeaderboards(String leaderboardId) {
        if (!isSignedIn()) {
            return false;
        }
        activity.startActivityForResult(
                Games.Leaderboards.getLeaderboardIntent(apiClient, leaderboardId),
                REQUEST_LEADERBOARD);
        return true;
    }

    @Override
    public boolean openAchievements() {
        if (!isSignedIn()) {
            return false;
        }
        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient),
                REQUEST_ACHIEVEMENTS);
        return true;
    }

    @Override
    public void unlockAchievement(int achievementId) {
        if (isSignedIn()) {
            Games.Achievements.unlock(apiClient, String.valueOf(achievementId));
        }
    }

    /**
     * value (a completion percentage) is not used by this service, which counts steps.
     */
    @Override
    public void incrementAchievement(int achievementId, int steps, float value) {
        if (isSignedIn()) {
            Games.Achievements.increment(apiClient, String.valueOf(achievementId), steps);
        }
    }

    /**
     * value (a completion percentage) is not used by this service, which counts steps.
     */
    @Override
    public void setAchievementSteps(int achievementId, int steps, float value) {
        if (isSignedIn()) {
            Games.Achievements.setSteps(apiClient, String.valueOf(achievementId), steps);
        }
    }
}
