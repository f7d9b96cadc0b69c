package com.ixtenix;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ixtenix.talkingtomcakejump";
    public static final String BUILD_TYPE = "rc";
    public static final String FLAVOR = "googleArmeabiFull";
    public static final String FLAVOR_vendor = "google";
    public static final String FLAVOR_architecture = "armeabi";
    public static final String FLAVOR_size = "full";
    public static final int VERSION_CODE = 40;
    public static final String VERSION_NAME = "1.0.5.212";
    // Fields from build type: rc
    public static final boolean DEBUG = false;
    public static final boolean RC = true;
    // Fields from product flavor: google
    public static final String VENDOR = "google";
}
