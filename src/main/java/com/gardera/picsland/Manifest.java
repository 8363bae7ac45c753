/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.gardera.picsland;

final public class Manifest {

    final public static class permission {
        public static final java.lang.String C2D_MESSAGE = "com.gardera.picsland.permission.C2D_MESSAGE";
    }
}
