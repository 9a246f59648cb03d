/*
 * Builds signed form posts to the LY server for the login check, order creation and the
 * init-parameter lookup, and turns the JSON answers into a UToken, a LyResult or a string map.
 * Every request goes to getLYServerUrl, which switches to the gray domain when the environment
 * asks for it. Each signature is an MD5 over some of the params joined with the app key. The
 * shared post helper accepts only state-1 answers and yields their data object.
 */
package com.ly.sdk.verify;

import android.text.TextUtils;

import com.bellevel.sdk.util.Request;
import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.log.Log;
import com.ly.sdk.utils.EncryptUtils;
import com.ly.sdk.utils.GUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the LY server. Each runs on the caller's thread: call it off the UI thread.
 */
public class LYProxy {

    /**
     * Set from the server's /sdk/init answer: in the "gray" environment the gray domain serves.
     */
    public static String evn = "";
    /**
     * getLYServerUrl reads this together with evn. An empty value keeps the configured server even
     * in the gray environment.
     */
    public static String grayDomain = "";

    /**
     * With evn "gray" and grayDomain set, grayDomain is returned. With "gray" and an empty
     * grayDomain, or with any other evn, the LY_SERVER_URL SDK param is used.
     */
    public static String getLYServerUrl() {
        if ("gray".equals(evn) && !TextUtils.isEmpty(grayDomain)) {
            return grayDomain;
        }
        return LYSDK.getInstance().getSDKParams().getString("LY_SERVER_URL");
    }

    /**
     * The login check: the channel's login result (JSON with sid and token) becomes the LY server's user.
     * Null when the server refuses it or cannot be reached.
     */
    public static UToken auth(String extension) {
        LYSDK sdk = LYSDK.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appID", sdk.getAppID() + "");
        params.put("channelID", sdk.getCurrChannel() + "");
        params.put("subChannel", sdk.getSubChannel() + "");
        params.put("extension", extension);
        params.put("deviceID", GUtils.getDeviceID(sdk.getApplication()));
        // The signed string joins name=value pairs with no separator and ends with the app key.
        // subChannel and deviceID are sent but left out of the signature.
        params.put("sign", EncryptUtils.md5("appID=" + sdk.getAppID() + "channelID=" + sdk.getCurrChannel()
                + "extension=" + extension + sdk.getAppKey()));
        JSONObject data = post("/user/getToken", params);
        if (data == null) {
            return null;
        }
        // A missing realName object leaves the token with no real-name info instead of marking the
        // user unverified. A missing isRealname reads as false and a missing age as 0.
        JSONObject realName = data.optJSONObject("realName");
        LRealNameInfo realNameInfo = realName == null ? null
                : new LRealNameInfo(realName.optBoolean("isRealname"), realName.optInt("age"));
        // For absent fields optInt gives 0 and optString gives an empty string, so a state-1
        // answer with sparse data still builds a token.
        return new UToken(data.optInt("userID"), data.optString("sdkUserID"), data.optString("token"),
                realNameInfo);
    }

    /**
     * Asks the LY server for an order of the logged-in user. Null when the server cannot be reached.
     */
    public static LyResult getOrder(PayParams data) {
        LYSDK sdk = LYSDK.getInstance();
        UToken token = sdk.getUToken();
        // Without a login the order is asked for user "0", and the signature covers that same
        // string.
        String userID = token == null ? "0" : token.getUserID() + "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userID);
        params.put("productID", data.getProductId());
        params.put("productName", data.getProductName());
        params.put("productDesc", data.getProductDesc());
        params.put("money", data.getPrice() + "");
        params.put("roleID", data.getRoleId());
        params.put("roleName", data.getRoleName());
        params.put("roleLevel", data.getRoleLevel() + "");
        params.put("serverID", data.getServerId());
        params.put("serverName", data.getServerName());
        params.put("extension", data.getExtension());
        params.put("notifyUrl", data.getPayNotifyUrl());
        params.put("deviceID", data.getDeviceId());
        params.put("packageName", data.getPackageName());
        params.put("sdkExInfo", data.getSdkExInfo());
        // Only userID, productID, money and extension, plus the app key, are signed. The other
        // fields travel unsigned.
        params.put("sign", EncryptUtils.md5("userID=" + userID + "productID=" + data.getProductId() + "money="
                + data.getPrice() + "extension=" + data.getExtension() + sdk.getAppKey()));
        // The request is posted directly instead of through post. A state other than 1 is then
        // kept in the LyResult for the caller rather than turning into null.
        String result = Request.httpPost(getLYServerUrl() + "/pay/getOrderID", params);
        Log.d("LYSDK", "getOrderID result:" + result);
        if (result == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            // optString returns data as text: a JSON object becomes its JSON text and a plain
            // message stays a string.
            return new LyResult(json.optInt("state"), json.optString("data"));
        } catch (Exception e) {
            Log.e("LYSDK", "getOrderID failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The named init params of this app, or null when the server cannot answer them.
     */
    public static Map<String, String> getInitParams(String[] keys) {
        LYSDK sdk = LYSDK.getInstance();
        // The keys are joined with commas, so {"a","b"} becomes "a,b", and the signature covers
        // the joined string.
        String names = TextUtils.join(",", keys);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appID", sdk.getAppID() + "");
        params.put("channelID", sdk.getCurrChannel() + "");
        params.put("keys", names);
        params.put("sign", EncryptUtils.md5("appID=" + sdk.getAppID() + "channelID=" + sdk.getCurrChannel()
                + "keys=" + names + sdk.getAppKey()));
        JSONObject data = post("/sdk/getInitParams", params);
        if (data == null) {
            return null;
        }
        Map<String, String> result = new HashMap<String, String>();
        // Every key the server returns is copied, including keys that were not asked for.
        // optString turns numbers and nested values into text.
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            String key = it.next();
            result.put(key, data.optString(key));
        }
        return result;
    }

    /**
     * The data object of a state-1 answer, else null.
     */
    private static JSONObject post(String path, Map<String, String> params) {
        String result = Request.httpPost(getLYServerUrl() + path, params);
        Log.d("LYSDK", path + " result:" + result);
        if (result == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A missing state reads as 0, so it also counts as a refusal.
            if (json.optInt("state") != 1) {
                return null;
            }
            // A state-1 answer whose data is missing or is not an object also yields null.
            return json.optJSONObject("data");
        } catch (Exception e) {
            Log.e("LYSDK", path + " failed: " + e.getMessage());
            return null;
        }
    }
}
