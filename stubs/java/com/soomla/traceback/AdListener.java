/* Stand-in for the ad tracking SDK (com.soomla.traceback): the listener of displayed and closed ads. */
package com.soomla.traceback;

public interface AdListener {

    void adDisplayed(String adNetwork, Advertising.AdType type);

    void adClosed(String adNetwork, Advertising.AdType type);
}
