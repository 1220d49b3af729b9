/*
 * Exposes the C2D_MESSAGE permission name as a string constant under the nested permission class.
 */
package com.bradatra.secondscreen.mnctv;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.google.android.gcm.permission.C2D_MESSAGE";
    }
}
