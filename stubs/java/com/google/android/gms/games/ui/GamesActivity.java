/*
 * Stand-in for the game services SDK's leaderboard and achievement screens: a plain activity,
 * built in code, listing what the stand-in Games keeps in memory. It is started for a result and
 * finishes with RESULT_CANCELED when the user goes back.
 */
package com.google.android.gms.games.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import java.util.Map;
import java.util.Set;

public class GamesActivity extends Activity {

    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_PLAYER_ID = "playerId";
    public static final String SCREEN_LEADERBOARD = "leaderboard";
    public static final String SCREEN_ACHIEVEMENTS = "achievements";

    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);

        String playerId = getIntent().getStringExtra(EXTRA_PLAYER_ID);
        if (SCREEN_LEADERBOARD.equals(getIntent().getStringExtra(EXTRA_SCREEN))) {
            String leaderboardId = getIntent().getStringExtra(EXTRA_LEADERBOARD_ID);
            addRow("Leaderboard " + leaderboardId, 22);
            // Shows only the best score this stub's Games kept in memory for the id, while the
            // real leaderboard screen loads scores from the game service.
            Long best = Games.Leaderboards.getBestScores().get(leaderboardId);
            addRow(best != null ? "Player " + playerId + ": " + best : "No scores yet", 16);
        } else {
            addRow("Achievements of player " + playerId, 22);
            // Lists only achievements recorded in memory here; the real achievements screen also
            // shows locked achievements defined for the game.
            Set<String> unlocked = Games.Achievements.getUnlocked();
            Map<String, Integer> steps = Games.Achievements.getSteps();
            for (String id : unlocked) {
                addRow("Achievement " + id + ": unlocked", 16);
            }
            for (Map.Entry<String, Integer> entry : steps.entrySet()) {
                if (!unlocked.contains(entry.getKey())) {
                    addRow("Achievement " + entry.getKey() + ": " + entry.getValue() + " steps", 16);
                }
            }
            if (unlocked.isEmpty() && steps.isEmpty()) {
                addRow("No achievements yet", 16);
            }
        }
    }

    private void addRow(String text, int textSizeSp) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextSize(textSizeSp);
        list.addView(row);
    }
}
