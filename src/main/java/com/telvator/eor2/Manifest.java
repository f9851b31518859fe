/*
 * Holds one permission string: the application id followed by ".permission.C2D_MESSAGE".
 */
package com.telvator.eor2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telvator.edgeofrealitylethalgoog.permission.C2D_MESSAGE";
    }
}
