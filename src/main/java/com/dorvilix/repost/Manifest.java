/*
 * Holds the string name of the app's C2D_MESSAGE permission constant.
 */
package com.dorvilix.repost;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorvilix.repost.permission.C2D_MESSAGE";
    }
}
