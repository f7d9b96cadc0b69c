/*
 * Static wrapper around a single GoogleGameCenter, held by a singleton built in a static block
 * whose constructor subscribes to three EventBus events. onCreate() must run first, binding the
 * game center to the current activity from ActivityTracker. isSignedIn, getPlayerId, signIn and
 * signOut check for a missing game center, but the score, leaderboard and achievement calls use it
 * directly. signIn/signOut set a busy flag that the sign-in result events clear, and a leaderboard
 * requested while signed out is opened when the success event arrives. The remembered sign-in
 * status lives in the current activity's "prefs" SharedPreferences.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.Games;
import com.ixtenix.funnetworks.Analytics;
import com.ixtenix.funnetworks.game.GameCenter;
import com.ixtenix.funnetworks.game.GoogleGameCenter;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.util.LinkedHashSet;

public class GameCenterHelper implements EventListener {

	private static final String GAME_CENTER_SIGNED_IN_STATUS = "game_center_signed_in_status";
	private static final String TAG = GameCenterHelper.class.getSimpleName();

	/**
	 * Built in the static block, so the EventBus listeners are registered as soon as the class is
	 * initialized.
	 */
	private static GameCenterHelper mGameCenterHelper;
	private GoogleGameCenter gameCenter;
	private boolean openAchievementsAfterSignIn = false;
	/**
	 * Leaderboard id waiting for sign-in success; the empty string means nothing is pending.
	 */
	private String openLeaderboardAfterSignInStr = "";
	private boolean openingLeaderboard, openingAchievements;
	/**
	 * Set by signIn()/signOut() once onCreate() has run, and cleared only by the -500 or -501
	 * event. While it is set, further signIn()/signOut() calls do nothing.
	 */
	private static volatile boolean isInProcessOfSignInChange = false;
	/**
	 * Holds -1 events that arrive before onCreate() creates gameCenter; because EventPair compares
	 * ids only, repeats collapse to the first one.
	 */
	private LinkedHashSet<EventPair> preInitEvents;

	private GameCenterHelper() {
		preInitEvents = new LinkedHashSet<EventPair>();

		// -500: sign-in failed, -501: sign-in succeeded, -1: application created
		EventBus.getInstance().addListener(-500, this);
		EventBus.getInstance().addListener(-501, this);
		EventBus.getInstance().addListener(-1, this);
	}

	static {
		mGameCenterHelper = new GameCenterHelper();
	}

	/**
	 * Each call replaces gameCenter with a new one bound to the activity running at that moment.
	 * Must precede submitScore, getScore, the open methods and the achievement methods.
	 */
	public static void onCreate() {
	
		mGameCenterHelper.gameCenter = new GoogleGameCenter(ActivityTracker.getInstance().getCurrentRunningActivity(), EventBus.getInstance());
		mGameCenterHelper.gameCenter.onCreate();
	}

	public static boolean isInProcessOfSignInChange() {
		return isInProcessOfSignInChange;
	}

	public static boolean isSignedIn() {
		// false before onCreate() has run.
		return mGameCenterHelper.gameCenter == null ? false : mGameCenterHelper.gameCenter.isSignedIn();
		
	}

	public static String getPlayerId() {
		return mGameCenterHelper.gameCenter != null ? mGameCenterHelper.gameCenter.getPlayerId() : null;
	}

	/**
	 * Returns false when a change is already in progress or onCreate() has not run. Otherwise the
	 * flag is set before calling signIn, and it stays set even if signIn returns false, until a
	 * -500 or -501 event arrives.
	 */
	public static boolean signIn() {
		boolean result = false;

		if (!isInProcessOfSignInChange) {
			if (mGameCenterHelper.gameCenter != null) {
				isInProcessOfSignInChange = true;
				result = mGameCenterHelper.gameCenter.signIn();
			}
		}
		return result;
	}

	/**
	 * Uses the same guard as signIn(), but gives no result.
	 */
	public static void signOut() {


		if (!isInProcessOfSignInChange) {
			if (mGameCenterHelper.gameCenter != null) {
				isInProcessOfSignInChange = true;
				mGameCenterHelper.gameCenter.signOut();
			}
		}
	}

	public static void submitScore(int id, long s, long start) {
		mGameCenterHelper.gameCenter.submitScore(id, s, start);
	}

	public static void submitLeaderboardScore(final String lbId, long s) {
		// Submits only while the API client is connected. The Analytics "gcuser" value is "1" on
		// success and "0" when not connected or when submitScore throws; the exception is printed
		// and not rethrown.
		if (mGameCenterHelper.gameCenter.getApiClient().isConnected()) {
			try {
				Games.Leaderboards.submitScore(mGameCenterHelper.gameCenter.getApiClient(), lbId, s);
				Analytics.logEvent("Leaderboard", new Object[]{"lbid", lbId, "gcuser", "1"});
			} catch (Exception e) {
				e.printStackTrace();
				Analytics.logEvent("Leaderboard", new Object[]{"lbid", lbId, "gcuser", "0"});
			}
		} else {
			Analytics.logEvent("Leaderboard", new Object[]{"lbid", lbId, "gcuser", "0"});
		}
	}

	public static void getScore(String lbId, GameCenter.GameCenterCallback gameCenterCallback) {
		mGameCenterHelper.gameCenter.getScore(lbId, gameCenterCallback);
	}

	public static boolean openLeaderboard(String lbId) {
		Logger.debug(TAG, "opening leaderboard " + lbId);
		return mGameCenterHelper.gameCenter.openLeaderboards(lbId);
	}

	/**
	 * When signed out, the id is stored and the -501 event opens it. If signIn() is ignored
	 * because a change is already running, the id stays stored until the next -501 opens it or a
	 * -500 clears it.
	 */
	public static void openLeaderboardAndPossiblySignIn(String lbId) {
		if (isSignedIn()) {
			openLeaderboard(lbId);
		} else {
			mGameCenterHelper.openLeaderboardAfterSignInStr = lbId;
			signIn();
		}
	}

	public static boolean openAchievements() {
		return mGameCenterHelper.gameCenter.openAchievements();
	}

	public static void unlockAchievement(int achivementId) {
		mGameCenterHelper.gameCenter.unlockAchievement(achivementId);
	}

	public static void incrementAchievement(int achivementId, int n, float value) {
		mGameCenterHelper.gameCenter.incrementAchievement(achivementId, n, value);
	}

	public static void setAchievementSteps(int id, int n, float value) {
		mGameCenterHelper.gameCenter.setAchievementSteps(id, n, value);
	}

	@Override
	public void onEvent(int eventId, Object data) {
		switch (eventId) {
		case -1:

			// After onCreate(), -1 events are ignored.
			if (gameCenter == null) {
				preInitEvents.add(new EventPair(eventId, data));
			}
			break;
		case -500:
			// On failure every pending open is dropped and the flag is cleared, so signIn() can be
			// tried again.
			openAchievementsAfterSignIn = false;
			openLeaderboardAfterSignInStr = "";
			openingLeaderboard = false;
			openingAchievements = false;
			isInProcessOfSignInChange = false;
			break;
		case -501:
			// The pending leaderboard is opened first, then cleared, so it opens once per success.
			if (!openLeaderboardAfterSignInStr.equals("")) {
				openLeaderboard(openLeaderboardAfterSignInStr);
				openLeaderboardAfterSignInStr = "";
			}
			if (openAchievementsAfterSignIn) {
				openAchievements();
				openAchievementsAfterSignIn = false;
			}
			openingLeaderboard = false;
			openingAchievements = false;
			isInProcessOfSignInChange = false;
			break;

		default:
			// Only the three ids registered in the constructor are expected here.
			throw new IllegalStateException("Unknown eventId=" + eventId);
		}
	}

	@SuppressLint("ApplySharedPref")
	public static void rememberSignInStatus(boolean status) {

		SharedPreferences prefs = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// commit() writes synchronously, which is why the ApplySharedPref lint warning is
		// suppressed.
		prefs.edit().putBoolean(GAME_CENTER_SIGNED_IN_STATUS, status).commit();
	}

	public static boolean getRememberedSignInStatus() {
		// false when no status has been stored yet.
		return ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean(GAME_CENTER_SIGNED_IN_STATUS, false);
	}
}
