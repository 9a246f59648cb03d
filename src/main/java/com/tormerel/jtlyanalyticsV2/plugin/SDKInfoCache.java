/*
 * Keeps values the analytics code needs again and again, behind one lazily created instance.
 * Device identifiers are persisted in the "BASE_DATA_SP" preferences and fetched from a
 * PointDataProxy on first demand, so setPointDataProxy must run before those getters can supply
 * anything new. Common event parameters live in a static string map: addDataToCache fills it,
 * getValueByCache answers from it or computes a value by key and stores it, and clearValue drops a
 * value so the next read computes it again. The three MSA identifiers set by initDeviceIdentity
 * are held in memory only.
 */
package com.tormerel.jtlyanalyticsV2.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tormerel.jtlyanalyticsV2.Point;
import com.tormerel.jtlyanalyticsV2.utils.Log;

import java.util.HashMap;

/**
 * 缓存sdk 多次使用过程中需要产生的数据
 */
public class SDKInfoCache {

    private static final String TAG = "Point";
    /**
     * SharedPreferences file name and the key for each stored identifier. Renaming any of them
     * leaves earlier stored values unreachable, so they would be fetched from the proxy again.
     */
    private static String SP_NAME = "BASE_DATA_SP";
    private static String SP_IMEI = "BASE_DATA_IMEI";
    private static String SP_ANDROIDID = "BASE_DATA_ANDROIDID";
    private static String SP_IMSI = "BASE_DATA_IMSI";
    private static String SP_FIRSTUUID = "BASE_DATA_FIRSTUUID";
    private static String SP_LOCALUUID = "BASE_DATA_LOCALUUID";
    private static String SP_PHONEMOD = "BASE_DATA_PHONEMOD";
    private static String SP_WEBVIEWUA = "BASE_DATA_WEBVIEWUA";
    private static String SP_OAID = "BASE_DATA_OAID";
    private static String SP_SESSIONID = "BASE_DATA_SESSIONID";
    /**
     * Keys of the in-memory map returned by getMSADeviceId.
     */
    public static final String OAID = "MSA_OAID";
    public static final String VAID = "MSA_VAID";
    public static final String AAID = "MSA_AAID";

    private static SDKInfoCache instance = null;
    public String sdkVersion; // sdk版本号
    public String SDK_BUILD_VERSION; // sdk build版本号

    private SDKInfoCache() {
    }

    /**
     * Static, so one map is shared across the process whatever the instance. Values are held as
     * strings, and clearValue leaves null under a key rather than removing it.
     */
    private static HashMap<String, String> cacheMap = new HashMap<>(); //key 是常量 value是产生的数值
    /**
     * Per-instance map of the three MSA identifiers. getMSADeviceId hands out this same map, so
     * callers see later initDeviceIdentity updates.
     */
    private HashMap<String, String> map = new HashMap<>();

    /**
     * Creates the shared instance on the first call and returns it on every later call. The MSA
     * map and the proxy belong to this instance, while cacheMap is static.
     */
    public static SDKInfoCache getInstance() {
        if (null == instance) instance = new SDKInfoCache();
        return instance;
    }

    public HashMap<String, String> getMSADeviceId() {
        return map;
    }

    /**
     * Each call replaces all three entries; a null argument is stored as null.
     */
    public void initDeviceIdentity(String aaid, String oaid, String vaid) {
        map.put(OAID, oaid);
        map.put(VAID, vaid);
        map.put(AAID, aaid);
    }

    /**
     * Source of device and SDK values. It stays null until setPointDataProxy is called; until then
     * the identifier getters only log and return whatever is stored.
     */
    private PointDataProxy pointDataProxy;

    public PointDataProxy getPointDataProxy() {
        return pointDataProxy;
    }

    public void setPointDataProxy(PointDataProxy pointDataProxy) {
        this.pointDataProxy = pointDataProxy;
    }

    public String getCurrentImei(Context context) {
        // This only logs. The method goes on and returns the stored value, or "" if none is
        // stored.
        if (null == pointDataProxy) {
            Log.e(TAG, "pointDataProxy is null getCurrentImei");
        }
        // The identifier is read from SharedPreferences first. The proxy is asked only when the
        // stored value is missing or empty and a proxy is set, and its answer is stored. An empty
        // answer is therefore requested again on every call; without a proxy the stored value is
        // returned. The other getters below follow the same pattern.
        String imei = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_IMEI, "");
        if (TextUtils.isEmpty(imei) && null != pointDataProxy) {
            imei = pointDataProxy.getCurrentImei(context);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a read right after sees the new value. A null answer from the proxy removes
            // the key, as putString with null does.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SP_IMEI, imei).apply();
        }
        return imei;
    }

    /**
     * Kept under its own preference key, apart from the OAID entry in the MSA map; nothing here
     * keeps the two in step.
     */
    public String getOaid(Context context) {
        if (null == pointDataProxy) {
            Log.e(TAG, "pointDataProxy is null getOaid");
        }
        String oaid = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_OAID, "");
        if (TextUtils.isEmpty(oaid) && null != pointDataProxy) {
            oaid = pointDataProxy.getOaid(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SP_OAID, oaid).apply();
        }
        return oaid;
    }

    public String getAndroidId(Context context) {
        if (null == pointDataProxy) {
            Log.e(TAG, "pointDataProxy is null getAndroidId");
        }
        String android_id = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_ANDROIDID, "");
        if (TextUtils.isEmpty(android_id) && null != pointDataProxy) {
            android_id = pointDataProxy.getAndroidId(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SP_ANDROIDID, android_id).apply();
        }
        return android_id;
    }

    public String getIMSI(Context context) {
        if (null == pointDataProxy) {
            Log.e(TAG, "pointDataProxy is null getIMSI");
        }
        String imsi = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_IMSI, "");
        if (TextUtils.isEmpty(imsi) && null != pointDataProxy) {
            imsi = pointDataProxy.getIMSI(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SP_IMSI, imsi).apply();
        }
        return imsi;
    }

    public String getLocalUUID(Context context) {
        if (null == pointDataProxy) {
            Log.e(TAG, "pointDataProxy is null getLocalUUID");
        }
        String uuid = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_LOCALUUID, "");
        if (TextUtils.isEmpty(uuid) && null != pointDataProxy) {
            uuid = pointDataProxy.getLocalUUID(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SP_LOCALUUID, uuid).apply();
        }
        return uuid;
    }

    public String getPhoneMod(Context context) {
        if (null == pointDataProxy) {
            Log.e(TAG, "pointDataProxy is null getPhoneMod");
        }
        String phonemod = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_PHONEMOD, "");
        if (TextUtils.isEmpty(phonemod) && null != pointDataProxy) {
            phonemod = pointDataProxy.getPhoneMod(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SP_PHONEMOD, phonemod).apply();
        }
        return phonemod;
    }

    public String getWebViewUA(Context context) {
        if (null == pointDataProxy) {
            Log.e(TAG, "pointDataProxy is null getWebViewUA");
        }
        String webviewua = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_WEBVIEWUA, "");
        if (TextUtils.isEmpty(webviewua) && null != pointDataProxy) {
            webviewua = pointDataProxy.getWebViewUA(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SP_WEBVIEWUA, webviewua).apply();
        }
        return webviewua;
    }

    public String getSessionId(Context context) {
        if (null == pointDataProxy) {
            Log.e(TAG, "pointDataProxy is null getWebViewUA");
        }
        // Because the value is persisted, the same session id is returned across app restarts for
        // as long as the preference stays stored.
        String sessionId = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_SESSIONID, "");
        if (TextUtils.isEmpty(sessionId) && null != pointDataProxy) {
            sessionId = pointDataProxy.getSessionId(context);
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SP_SESSIONID, sessionId).apply();
        }
        return sessionId;
    }

    /**
     * 将公共参数内容添加到缓存
     *
     * @param data
     */
    public void addDataToCache(HashMap<String, Object> data) {
        // Overwrites existing keys. A null value is stored as the text "null", which is not empty,
        // so getValueByCache returns it as it is rather than computing a fresh value.
        for (String key : data.keySet()) {
            Object value = data.get(key);
            cacheMap.put(key, String.valueOf(value));
        }
    }

    public String getValueByCache(Context context, String key) {
        // A null or "" entry counts as missing and is computed by key below. Keys with no case
        // here, such as "role_id" or "server_id", stay null, so their values come only from
        // addDataToCache.
        String value = cacheMap.get(key);
        if (TextUtils.isEmpty(value)) {
            switch (key) {
                case "session_id":
                    // Proxy-backed cases call pointDataProxy directly, not this class's
                    // SharedPreferences getters, so they skip that persisted copy.
                    value = pointDataProxy.getSessionId(context);
                    break;
                case "user_agent":
                    value = pointDataProxy.getWebViewUA(context);
                    break;
                case "device_model":
                    // For example, brand "acme" and model "X1" give "acme_X1".
                    value = Build.BRAND + "_" + Build.MODEL;
                    break;
                case "platform_type":
                    value = "Android";
                    break;
                case "os_version":
                    value = Build.VERSION.RELEASE;
                    break;
                case "app_build":
                    // The int version code becomes text, for example 42 gives "42", or "0" when
                    // the package lookup fails.
                    value = getVersionCode(context) + "";
                    break;
                case "app_version":
                    value = getVersionName(context);
                    break;
                case "sdk_build":
                    value = pointDataProxy.getSdkBuild(context);
                    break;
                case "sdk_version":
                    value = pointDataProxy.getSdkVersion(context);
                    break;
                case "sdk_ui_type":
                    value = pointDataProxy.getSdkUiType(context);
                    break;
                case "sdk_package_type":
                    value = pointDataProxy.getPackageType(context);
                    break;
                case "sdk_server_type":
                    value = pointDataProxy.getSdkServerType(context);
                    break;
                case "appsflyer_id":
                    value = Point.getAFId(context);
                    break;
                case "app_instance_id":
                    value = Point.getGoogleAppInstanceId(context);
                    break;
                case "ad_id":
                    value = Point.getGoogleADID(context);
                    break;
                case "channel_id":
                    value = pointDataProxy.getChannelId(context);
                    break;
                case "uuid":
                    value = pointDataProxy.getLocalUUID(context);
                    break;
                case "imsi":
                    value = pointDataProxy.getIMSI(context);
                    break;
                case "android_id":
                    value = pointDataProxy.getAndroidId(context);
                    break;
                case "oaid":
                    value = pointDataProxy.getOaid(context);
                    break;
                case "imei":
                    value = pointDataProxy.getCurrentImei(context);
                    break;
                case "idfv":
                    // These keys resolve to "", which still counts as missing, so they are worked
                    // out again on every call unless addDataToCache stored a non-empty value.
                    value = "";
                    break;
                case "idfa":
                    value = "";
                    break;
                case "subpackage_id":
                    value = pointDataProxy.getSubpackageId(context);
                    break;
                case "package_name":
                    value = context.getPackageName();
                    break;
                case "channel_sort_id":
                    value = pointDataProxy.getChannelSortId(context);
                    break;
                //账号类参数
                case "account_id":
                    value = pointDataProxy.getAccountId(context);
                    break;
                case "account_num":
                    value = pointDataProxy.getAccountNum(context);
                    break;
                case "channel_account_id":
                    value = pointDataProxy.getChannelAccountId(context);
                    break;
                case "phone":
                    value = pointDataProxy.getPhone(context);
                    break;
                case "is_simulator":
                    // Defaults to "0" unless another value was cached first.
                    value = "0";
                    break;
            }
            // A null or empty result is cached as well. The lookup treats it as missing, so it is
            // computed again on the next call.
            cacheMap.put(key, value);
        }
        return value;
    }

    /**
     * 清除value
     *
     * @param key
     */
    public static void clearValue(String key) {
        Log.e(TAG, "clearValue == " + key);
        // Static, so it works without the instance. Storing null makes getValueByCache compute the
        // value again, or return null for keys that have no case in its switch.
        cacheMap.put(key, null);
    }

    /**
     * 得到版本号
     *
     * @param mContext
     * @return
     */
    public static int getVersionCode(Context mContext) {
        // Stays 0 when the package cannot be found.
        int versionCode = 0;
        try {
            versionCode = mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 得到版本名字
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Stays "" when the lookup fails. versionName itself can be null when the manifest
        // declares none.
        String verName = "";
        try {
            verName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

}
