package com.ixtenix.o7sdk;

/**
 * Answer of {@link O7SDK#o7RestApi}, called on the main thread.
 */
public interface O7RestApiCallback {

    /**
     * @param httpResponseStatus the HTTP status, or -1 when the request failed with an I/O error
     * @param response           the response body text ("" when the request failed)
     */
    void onResponse(int httpResponseStatus, String response);
}
