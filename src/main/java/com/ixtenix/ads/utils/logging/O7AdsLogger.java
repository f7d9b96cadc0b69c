/*
 * Debug logger that passes each message to the SDK Logger under one fixed tag.
 */
package com.ixtenix.ads.utils.logging;

import com.ixtenix.funnetworks.util.Logger;

public class O7AdsLogger {

    private final String tag;

    O7AdsLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String msg) {
        Logger.debug(tag, msg);
    }
}
