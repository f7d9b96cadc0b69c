/*
 * Stand-in for the game services SDK (leaderboards, achievements, players). There is no game
 * service here: the local player's submitted scores and achievements are kept in memory for the
 * process, and the leaderboard and achievement screens are the plain activity
 * com.google.android.gms.games.ui.GamesActivity. Every call needs a connected client.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.ui.GamesActivity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

    private Games() {
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("The client is not connected: sign in first.");
        }
    }

    public static final class Players {

        private Players() {
        }

        public static String getCurrentPlayerId(GoogleApiClient client) {
            checkConnected(client);
            return client.getPlayerId();
        }
    }

    public static final class Leaderboards {

        /** Best score by leaderboard id. */
        private static final Map<String, Long> bestScores = new LinkedHashMap<>();

        private Leaderboards() {
        }

        /**
         * Keeps the score when it beats the player's best on that leaderboard.
         */
        public static synchronized void submitScore(GoogleApiClient client, String leaderboardId,
                long score) {
            checkConnected(client);
            Long best = bestScores.get(leaderboardId);
            if (best == null || score > best) {
                bestScores.put(leaderboardId, score);
            }
        }

        /**
         * @return the player's best score on the leaderboard, null when there is none
         */
        public static synchronized Long getBestScore(GoogleApiClient client,
                String leaderboardId) {
            checkConnected(client);
            return bestScores.get(leaderboardId);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            checkConnected(client);
            return new Intent(client.getContext(), GamesActivity.class)
                    .putExtra(GamesActivity.EXTRA_SCREEN, GamesActivity.SCREEN_LEADERBOARD)
                    .putExtra(GamesActivity.EXTRA_LEADERBOARD_ID, leaderboardId)
                    .putExtra(GamesActivity.EXTRA_PLAYER_ID, client.getPlayerId());
        }

        /** For the leaderboard screen. */
        public static synchronized Map<String, Long> getBestScores() {
            return Collections.unmodifiableMap(new LinkedHashMap<>(bestScores));
        }
    }

    public static final class Achievements {

        private static final Set<String> unlocked = new LinkedHashSet<>();
        /** Steps reached by achievement id. */
        private static final Map<String, Integer> steps = new LinkedHashMap<>();

        private Achievements() {
        }

        public static synchronized void unlock(GoogleApiClient client, String id) {
            checkConnected(client);
            unlocked.add(id);
        }

        public static synchronized void increment(GoogleApiClient client, String id,
                int numSteps) {
            checkConnected(client);
            Integer current = steps.get(id);
            steps.put(id, (current != null ? current : 0) + numSteps);
        }

        public static synchronized void setSteps(GoogleApiClient client, String id,
                int numSteps) {
            checkConnected(client);
            steps.put(id, numSteps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent(client.getContext(), GamesActivity.class)
                    .putExtra(GamesActivity.EXTRA_SCREEN, GamesActivity.SCREEN_ACHIEVEMENTS)
                    .putExtra(GamesActivity.EXTRA_PLAYER_ID, client.getPlayerId());
        }

        /** For the achievements screen. */
        public static synchronized Set<String> getUnlocked() {
            return Collections.unmodifiableSet(new LinkedHashSet<>(unlocked));
        }

        /** For the achievements screen. */
        public static synchronized Map<String, Integer> getSteps() {
            return Collections.unmodifiableMap(new LinkedHashMap<>(steps));
        }
    }
}
