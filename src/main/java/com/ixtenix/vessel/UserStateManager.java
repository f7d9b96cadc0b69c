/*
 * Drives the sync of the stored user state with the backend and the restore-or-new-game flow that
 * follows a conflict. Each request reads the current state from UserState and sends it with a
 * force-overwrite mode. The JSON reply decides what happens next: 406 or 409 queues the server's
 * copy and opens the restore dialog, and 200 notifies the registered callbacks. The dialog's
 * choice comes back through userRequestsRestore or userRequestsNewGame, which resend with a
 * stronger mode and log an analytics event.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.content.res.Resources;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7RestApiCallback;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import org.json.JSONObject;

public class UserStateManager {
	private static final String TAG = UserStateManager.class.getSimpleName();
	/**
	 * Set through setCallbacks and possibly still null, so it is checked before onUserStateSynced
	 * is invoked.
	 */
	private static O7VesselCallbacks mCallbacks;

	static void setCallbacks(O7VesselCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	/**
	 * The ordinary sync: no forced overwrite, and not a user-initiated restore.
	 */
	static void syncUserState() {
		sendUserState(ForceOverwriteMode.NONE, false);
	}

    /**
     * Both string resources are looked up on the current running activity. A missing resource
     * throws NotFoundException, which is swallowed and leaves the value null, so the method logs
     * and returns without making a request.
     */
    private static void sendUserState(final ForceOverwriteMode forceOverwriteMode, final boolean userRequestedRestore) {
        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        String userStatePath = null;
        String signatureMagic = null;
        try {
            userStatePath = activity.getResources().getString(R.string.user_state_path);
        } catch (Resources.NotFoundException nfe) {}
        try {
            signatureMagic = activity.getResources().getString(R.string.signature_magic);
        } catch (Resources.NotFoundException nfe) {}

        if (userStatePath == null) {
            Logger.error(TAG, "No user state path was defined. Please read the manual and define user state path in strings!");
            return;
        }

        if (signatureMagic == null) {
            Logger.error(TAG, "No signature magic was defined. Please read the manual and define signature magic in strings!");
            return;
        }

		String userState = UserState.getUserStateInternal();
		if (userState == null) {
			Logger.error(TAG, "No user state was ever set. Please first set the initial user state. Read the manual for more information.");
			return;
		}

		// The code acted on is the "responseCode" field of the JSON body; httpResponseStatus is
		// not consulted. An unparseable body or a missing field gives null and the reply is
		// dropped. The mode goes out as its string form in the last argument.
		O7SDK.o7RestApi(activity, new O7RestApiCallback() {
			@Override
			public void onResponse(int httpResponseStatus, String response) {
				Integer responseCode = getResponseCodeFromJson(response);
				if (responseCode != null) {
					checkResponseCode(responseCode, response, userRequestedRestore);
				}
			}
		}, userStatePath, userState, signatureMagic, forceOverwriteMode.toString());
	}



	/**
	 * For 406 or 409, the server's "u" state is parked in UserState rather than written, because
	 * it must only replace local data once the user picks restore. The dialog receives the code so
	 * it can route the choice back. Any code other than 406, 409 or 200 is ignored.
	 */
	private static void checkResponseCode(int responseCode, String response, boolean userRequestedRestore) {
		if (responseCode == 406 || responseCode == 409) {
			Logger.debug(TAG, "Previous user state found. Asking user if they want a restore.");
			String fetchedUserStateFromDBJSONString = getStateFromJson(response);
			UserState.queueUserStateChange(fetchedUserStateFromDBJSONString);
			O7Vessel.openUserStateRestoreDialog(responseCode, response);
		}

		if (responseCode == 200) {
			Logger.debug(TAG, "Code 200.");
			Logger.debug(TAG, "State is now synced. Alerting user.");
			if (mCallbacks != null) {
				mCallbacks.onUserStateSynced();
			}
		}
	}

    /**
     * The queued state must be committed before sendUserState runs, because sendUserState reads
     * the state from preferences. Reversing the two calls would upload the old local state under
     * the RESTORED mode.
     */
    static void userRequestsRestore(int oldResponseCode) {
        Logger.debug(TAG, "User requested restore.");
        UserState.commitQueuedState();
            sendUserState(ForceOverwriteMode.RESTORED, true);
		// Reason and result depend only on the old code. For example, 409 gives "US_GPGC" and
		// "restored-new-device", and any other code leaves both empty.
		String reason = "";
		if(oldResponseCode == 406) {
			reason = "US_UID";
		}
		if(oldResponseCode == 409) {
			reason = "US_GPGC";
		}
		String result = "";
		if(oldResponseCode == 406) {
			result = "restored";
		}
		if(oldResponseCode == 409) {
			result = "restored-new-device";
		}
		// s:restore:user-state:US_UID/US_GPGC:Result:::::::
		O7SDK.addEvent("restore", "user-state", reason, result, null, null, null, null, null, false);
	}

    /**
     * The local state is left untouched, so the device's current state is sent. A 409 forces it as
     * MASTER and a 406 as NEW. The queued server state is never committed here.
     */
    static void userRequestsNewGame(int oldResponseCode) {
        if(oldResponseCode == 409) {
            Logger.debug(TAG, "User requested new game - old response code 409.");
            sendUserState(ForceOverwriteMode.MASTER, false);
        }
        if(oldResponseCode == 406) {
            Logger.debug(TAG, "User requested new game - old response code 406.");
            sendUserState(ForceOverwriteMode.NEW, false);
        }
		String reason = "";
		if(oldResponseCode == 406) {
			reason = "US_UID";
		}
		if(oldResponseCode == 409) {
			reason = "US_GPGC";
		}
		// s:restore:user-state:US_UID/US_GPGC:new
		O7SDK.addEvent("restore", "user-state", reason, "new", null, null, null, null, null, false);
    }

		
	/**
	 * Any parse failure or missing field is swallowed and yields null, which callers treat as "no
	 * actionable reply".
	 */
	private static Integer getResponseCodeFromJson(String json) {
		Integer responseCode = null;

		try {
			JSONObject jObj = new JSONObject(json);
			responseCode = jObj.getInt("responseCode");
		} catch (Exception e) {}

		return responseCode;
	}

    /**
     * Reads the server's stored state from the "u" field. On failure it returns null, and that
     * null is queued as is.
     */
    private static String getStateFromJson(String json) {
        String state = null;

        try {
            JSONObject jObj = new JSONObject(json);
            state = jObj.getString("u");
        } catch (Exception e) {}

        return state;
    }
	    
    /**
     * Each constant overrides toString with its own name, and that string is what the request
     * carries as the overwrite mode.
     */
    private enum ForceOverwriteMode {
        NONE {
			@Override
      		public String toString() { return "NONE"; }
		},
        NEW {
            @Override
            public String toString() { return "NEW"; }
        },
        MASTER {
            @Override
            public String toString() { return "MASTER"; }
        },
        RESTORED  {
            @Override
            public String toString() { return "RESTORED"; }
        }
    }



}
