/*
 * Holds permission name strings as constants in a nested permission class.
 */
package com.drarevo.defineezan;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.drarevo.defineezan.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.gpsfind.permission.MAPS_RECEIVE";
    }
}
