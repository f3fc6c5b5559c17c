/*
 * Nested permission class holding the app's C2D_MESSAGE permission name.
 */
package com.sylevio.gooder.android.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sylevio.gooder.android.app.permission.C2D_MESSAGE";
    }
}
