/*
 * Stand-in for the vendor framework's SemLog, which this host does not have: each call hands its
 * message on to android.util.Log at the same level.
 */
package com.samsung.android.util;

import android.util.Log;

public final class SemLog {

    private SemLog() {
    }

    public static int secI(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int secD(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int secE(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int secE(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }
}
