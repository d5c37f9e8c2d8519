/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.rallerel.lilootv;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.rallerel.lilootv.permission.C2D_MESSAGE";
    }
}
