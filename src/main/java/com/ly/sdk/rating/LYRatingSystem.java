/*
 * Lazily created singleton with one operation: it sends the current user's play seconds for today
 * and in total as a signed form POST to the LY server's /user/reportLogoutTime path.
 * DurationStatistics calls it each time the total reaches a multiple of reportOnlineSeconds.
 */
package com.ly.sdk.rating;

import com.bellevel.sdk.util.Request;
import com.ly.sdk.LYSDK;
import com.ly.sdk.log.Log;
import com.ly.sdk.utils.EncryptUtils;
import com.ly.sdk.verify.LYProxy;
import com.ly.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the logged-in user's play time to the LY server.
 */
public class LYRatingSystem {

    private static LYRatingSystem instance;

    private LYRatingSystem() {
    }

    public static synchronized LYRatingSystem getInstance() {
        if (instance == null) {
            instance = new LYRatingSystem();
        }
        return instance;
    }

    /**
     * Does nothing without a user token. The POST runs on a new thread, never the UI thread.
     */
    public void reportLogoutTimeToU8(final long curDay, final long total) {
        UToken token = LYSDK.getInstance().getUToken();
        if (token == null) {
            return;
        }
        // The user id is read on the calling thread, so the report goes out for the user who was
        // logged in when it was requested.
        final String userID = token.getUserID() + "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID", userID);
                params.put("curDay", curDay + "");
                params.put("total", total + "");
                // The sign is the md5 of the three pairs in fixed order with no separators,
                // followed by the app key. For example, userID 7, curDay 60 and total 600 hash
                // "userID=7curDay=60total=600" plus the key.
                params.put("sign", EncryptUtils.md5("userID=" + userID + "curDay=" + curDay + "total=" + total + LYSDK.getInstance().getAppKey()));
                String result = Request.httpPost(LYProxy.getLYServerUrl() + "/user/reportLogoutTime", params);
                // The server's answer is only logged; a failed post is not retried.
                Log.i("LYSDK", "reportLogoutTime result = " + result);
            }
        }).start();
    }
}
