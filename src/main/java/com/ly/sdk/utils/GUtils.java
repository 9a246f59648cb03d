package com.ly.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GUtils {

    /**
     * The SDK's device id: the id kept for this install.
     */
    public static String getDeviceID(Context context) {
        return Installation.id(context);
    }

    /**
     * True only on the app's first launch: the first call stores that it was launched.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ly_launch", Context.MODE_PRIVATE);
        boolean first = sp.getBoolean("first_launch", true);
        if (first) {
            sp.edit().putBoolean("first_launch", false).commit();
        }
        return first;
    }

    public static boolean isWifiNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
