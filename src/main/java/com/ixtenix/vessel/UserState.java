package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The User State is a string that is fetched FROM THE IMPLEMENTING APP by the Vessel SDK.<br>
 * The same string is sent to the backend by the Vessel SDK.
 * 
 */

public class UserState {
	@Nullable
	static String getUserStateInternal() {
		Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// When no state has been stored under this key, the default state is returned instead.
		String userState = prefs.getString("vessel_user_state", defaultUserState);
		return userState;
	}

	@SuppressLint("ApplySharedPref")
	static void setUserStateInternal(String userState) {
        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the new state is on disk before this returns. The lint
        // suppression is there because of this.
        prefs.edit().putString("vessel_user_state", userState).commit();
	}
	
	/**
	 * Holds the state fetched from the backend until the user picks "Restore". It starts as the
	 * empty string.
	 */
	private static String mUserStateTemporary = "";

	/**
	 * When the backend reports a previous user state, a dialog is presented with "Restore/New" buttons.
	 *
	 * The fetched state is kept here until the user picks "Restore", at which point
	 * commitQueuedState must be called to commit the temporary state.
	 */

	static void queueUserStateChange(String userStateToBeQueued) {
		mUserStateTemporary = userStateToBeQueued;
	}

	/**
	 * Stores whatever was queued last. If nothing was ever queued, this stores the empty string.
	 */
	static void commitQueuedState() {
		setUserStateInternal(mUserStateTemporary);
	}

	public final static String defaultUserState = "{\"hS\":0,\"l\":0}";

    /**
     * Adds "pU" to the state. It also adds "rId" as "GP|" plus the player id, but only when a
     * player id exists and sign-in was remembered. Input that is not valid JSON is stored
     * unchanged.
     */
    static void setUserStateAndAddCommonParams(String userStateByImplementor) {
        String userStateExtended = userStateByImplementor;
        try {
			JSONObject jObj = new JSONObject(userStateExtended);
			jObj.put("pU", O7Vessel.getIsPayingUserLocal());
			if(GameCenterHelper.getPlayerId()!=null && GameCenterHelper.getRememberedSignInStatus()){
				jObj.put("rId", "GP|"+GameCenterHelper.getPlayerId());
			}
			userStateExtended = jObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        setUserStateInternal(userStateExtended);
    }

    /**
     * Strips "pU", "rId" and "acId", undoing setUserStateAndAddCommonParams. A stored value that
     * is not valid JSON is returned as is.
     */
    static String getUserStateWithoutCommonParams(){
        String userStateCleaned = getUserStateInternal();
        try {
            JSONObject jObj = new JSONObject(userStateCleaned);
            if(jObj.has("pU")) {
                jObj.remove("pU");
            }
            if(jObj.has("rId")) {
                jObj.remove("rId");
            }
            if(jObj.has("acId")) {
                jObj.remove("acId");
            }
            userStateCleaned = jObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userStateCleaned;
    }
}
