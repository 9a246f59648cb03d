package com.tormerel.jtlyanalyticsV2.utils;

/**
 * Logs under the "Point" tag through the package's Log, so only while debug is on.
 */
public class Logger {
    private static final String TAG = "Point";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(Throwable t) {
        Log.d(TAG, android.util.Log.getStackTraceString(t));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
