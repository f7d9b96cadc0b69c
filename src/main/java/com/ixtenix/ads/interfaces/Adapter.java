package com.ixtenix.ads.interfaces;

/**
 * What an ad network manager reads to set the network's consent status.
 */
public interface Adapter {

    AgeGateInfo getAgeGateInfo();

    boolean isIBAMode();

    String getNetworkName();
}
