/*
 * Assembles the common ThinkingData properties into one JSON object. It asks SDKInfoCache for each
 * key in a fixed list, using the context that Point.init stored.
 */
package com.tormerel.jtlyanalyticsV2.plugin;

import android.content.Context;

import com.tormerel.jtlyanalyticsV2.Point;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the properties shared by every ThinkingData event from SDKInfoCache. A key whose value is
 * null is left out.
 */
public class ThinkingData {

    /**
     * A key is sent only if it is listed here, and buildJson inserts the keys in this order.
     */
    private static final String[] KEYS = {"session_id", "user_agent", "device_model", "platform_type",
            "os_version", "app_build", "app_version", "sdk_build", "sdk_version", "sdk_ui_type",
            "sdk_package_type", "sdk_server_type", "appsflyer_id", "app_instance_id", "ad_id", "channel_id",
            "uuid", "imsi", "android_id", "oaid", "imei", "idfv", "idfa", "subpackage_id", "package_name",
            "channel_sort_id", "account_id", "account_num", "channel_account_id", "phone", "is_simulator",
            "server_id", "role_id", "role_name"};

    public JSONObject buildJson() {
        Context context = Point.getContext();
        JSONObject jsonObject = new JSONObject();
        for (String key : KEYS) {
            try {
                // JSONObject.put with a null value removes the mapping, which is how null entries
                // are left out. A JSONException on one key is printed and the loop goes on with
                // the remaining keys.
                jsonObject.put(key, SDKInfoCache.getInstance().getValueByCache(context, key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
