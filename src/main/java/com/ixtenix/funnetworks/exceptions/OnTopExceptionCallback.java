package com.ixtenix.funnetworks.exceptions;

/**
 * Called by TopExceptionHandler after it stored a stack trace, to save what must survive the end
 * of the app.
 */
public interface OnTopExceptionCallback {
    void safelyCloseAndFinish();
}
