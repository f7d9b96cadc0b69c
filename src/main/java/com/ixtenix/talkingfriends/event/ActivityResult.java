/*
 * Immutable holder that passes onActivityResult's three arguments unchanged to the bus listeners.
 */
package com.ixtenix.talkingfriends.event;

import android.content.Intent;

/**
 * The arguments of an onActivityResult, sent on the EventBus (event -9).
 */
public class ActivityResult {

    private final int requestCode;
    private final int resultCode;
    /**
     * Stored exactly as given, so it may be null.
     */
    private final Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
