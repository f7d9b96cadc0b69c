package com.ixtenix.funnetworks.game;

/**
 * A game service: sign-in, leaderboards and achievements. Sign-in changes are reported on the
 * EventBus: -501 signed in, -500 not signed in. Leaderboard and achievement ids are the decimal
 * strings of the integer ids.
 */
public interface GameCenter {

    /**
     * Answers getScore.
     */
    interface GameCenterCallback {
        /**
         * @param score the player's best score on the leaderboard, 0 when there is none or the
         *              player is not signed in
         */
        void onScore(long score);
    }

    void onCreate();

    boolean isSignedIn();

    /**
     * @return null when not signed in
     */
    String getPlayerId();

    /**
     * @return whether the player is signed in afterwards
     */
    boolean signIn();

    void signOut();

    /**
     * Does nothing when not signed in.
     */
    void submitScore(int leaderboardId, long score, long start);

    void getScore(String leaderboardId, GameCenterCallback callback);

    /**
     * @return false when not signed in (nothing is opened)
     */
    boolean openLeaderboards(String leaderboardId);

    /**
     * @return false when not signed in (nothing is opened)
     */
    boolean openAchievements();

    void unlockAchievement(int achievementId);

    void incrementAchievement(int achievementId, int steps, float value);

    void setAchievementSteps(int achievementId, int steps, float value);
}
