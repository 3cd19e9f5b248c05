/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package org.bramerix.messages;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="org.bramerix.messages.permission.C2D_MESSAGE";
    }
}
