/*
 * Exposes one custom permission name as a constant in a nested permission class.
 */
package com.ixtenix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixtenix.talkingtomcakejump.permission.C2D_MESSAGE";
    }
}
