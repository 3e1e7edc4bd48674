/*
 * Holds the app's custom MIPUSH_RECEIVE permission name as a string constant.
 */
package com.xg.com.mi;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.xg.com.mi.permission.MIPUSH_RECEIVE";
    }
}
