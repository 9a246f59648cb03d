package com.ly.sdk.log;

import android.app.Activity;

import com.ly.sdk.LYSDK;

/**
 * The SDK's log: each call goes to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    /**
     * Debug mode is the LY_DEBUG setting of the SDK params.
     */
    public static boolean isDebug(Activity activity) {
        return LYSDK.getInstance().getSDKParams().getBoolean("LY_DEBUG");
    }
}
