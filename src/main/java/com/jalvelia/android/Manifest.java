/*
 * Holds the C2D_MESSAGE permission name as a reusable string constant.
 */
package com.jalvelia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.jalvelia.android.permission.C2D_MESSAGE";
    }
}
