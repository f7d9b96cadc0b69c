package com.ixtenix.funnetworks;

/**
 * Build switches of the SDK. RC (release candidate) builds hide debug tools such as the ads
 * debug menu and the stored-crash dialog.
 */
public class AppConfig {
    public static final boolean RC = com.ixtenix.BuildConfig.RC;
}
