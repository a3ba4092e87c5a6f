/*
 * Holds two permission name strings as constants, grouped under a nested permission class.
 */
package com.sec.android.app.parser;

public final class Manifest {

    public static final class permission {
        public static final String SecretCodeIME = "com.sec.android.app.parser.permission.SecretCodeIME";
        public static final String SERVICE = "com.sec.android.app.parser.permission.SERVICE";
    }
}
