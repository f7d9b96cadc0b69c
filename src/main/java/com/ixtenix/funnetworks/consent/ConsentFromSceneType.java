package com.ixtenix.funnetworks.consent;

/**
 * Where the consent screen was opened from; the value is the providers dialog's mode.
 */
public enum ConsentFromSceneType {
    /**
     * Mode 2: changing settings.
     */
    SETTINGS(2);

    private final int value;

    ConsentFromSceneType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
