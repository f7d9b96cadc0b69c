package com.ixtenix.ads.interfaces;

/**
 * The user's consent as an ad network adapter needs it.
 */
public interface AgeGateInfo {

    boolean isGdprCountry();

    boolean haveConsentForProvider(String providerId);
}
