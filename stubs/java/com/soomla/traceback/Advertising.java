/* Stand-in for the ad tracking SDK (com.soomla.traceback): the ad types its listener reports. */
package com.soomla.traceback;

public class Advertising {

    public enum AdType {
        BANNER(1),
        INTERSTITIAL(2),
        REWARDED(3);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
