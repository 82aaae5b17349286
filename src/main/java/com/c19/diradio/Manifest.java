/*
 * Exposes the package's C2D_MESSAGE permission name as a constant for Java code.
 */
package com.c19.diradio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.c19.diradio.permission.C2D_MESSAGE";
    }
}
