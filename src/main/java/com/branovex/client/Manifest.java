/*
 * Holds permission name strings as constants in a nested permission class, so code in this package
 * can use names such as Manifest.permission.READ_SMS.
 */
package com.branovex.client;

/**
 * Wrapper class for the common application permission strings.
 */
public final class Manifest {

    public static final class permission {
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

        public static final String CALL_PHONE = "android.permission.CALL_PHONE";

        public static final String READ_SMS = "android.permission.READ_SMS";

        public static final String C2D_MESSAGE = "com.branovex.client.permission.C2D_MESSAGE";
    }


}
