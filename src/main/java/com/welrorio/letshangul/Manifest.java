/*
 * Defines one permission name as a compile-time string constant.
 */
package com.welrorio.letshangul;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.amazonaws.unity.permission.C2D_MESSAGE";
    }
}
