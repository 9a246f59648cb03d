/*
 * Wraps android.util.Log so each level writes only while DebugHelper reports debug on; otherwise
 * nothing is written and 0 is returned, though the caller has already built the message string.
 */
package com.tormerel.jtlyanalyticsV2.utils;

public class Log {
    public static int v(String tag, String msg) {
        return DebugHelper.getInstance().isDebugOn() ? android.util.Log.v(tag, msg) : 0;
    }

    public static int i(String tag, String msg) {
        return DebugHelper.getInstance().isDebugOn() ? android.util.Log.i(tag, msg) : 0;
    }

    public static int d(String tag, String msg) {
        return DebugHelper.getInstance().isDebugOn() ? android.util.Log.d(tag, msg) : 0;
    }

    public static int w(String tag, String msg) {
        return DebugHelper.getInstance().isDebugOn() ? android.util.Log.w(tag, msg) : 0;
    }

    public static int e(String tag, String msg) {
        return DebugHelper.getInstance().isDebugOn() ? android.util.Log.e(tag, msg) : 0;
    }
}
