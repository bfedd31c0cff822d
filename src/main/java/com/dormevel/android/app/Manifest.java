/*
 * Holds two permission name constants as static strings inside a nested class named permission.
 */
package com.dormevel.android.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dormevel.android.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.example.permission.MAPS_RECEIVE";
    }
}
