/*
 * A static helper the game can call to jump to this package's page in an app market.
 */
package com.ly.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ly.sdk.log.Log;

public class LYSDKExt {

    /**
     * Opens this app's page in the device's app market.
     */
    public static void toMarket(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            // NEW_TASK lets the market open in its own task; if no app handles market links,
            // startActivity throws and the error is only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("LYSDK", "no market app: " + e.getMessage());
        }
    }
}
