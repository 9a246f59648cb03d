/*
 * Static helpers that read configuration for the SLS plugin: a class lookup by name, manifest
 * meta-data reads, a boolean flag check, a map-to-JSON conversion and a loader for a properties
 * file in the app's assets. Each one reports failure by returning null or false instead of
 * throwing, so callers only need null checks.
 */
package com.tormerel.jtlyanalyticsV2.plgin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunslsConstants {

    /**
     * Returns null for a null name or when Class.forName throws, for example when the class is not
     * on the classpath, so callers can test whether a library is present.
     */
    public static Class<?> getClass(String className) {
        if (className == null) {
            return null;
        }
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Exception e) {
        }
        return clazz;
    }

    /**
     * Reads one key from the application's manifest meta-data. Returns null when the key is absent,
     * the manifest declares no meta-data or the package lookup fails.
     */
    public static Object getMetaData(Context context, String sr) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null) {
                return null;
            }
            return applicationInfo.metaData.get(sr);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when the meta-data value's text equals true ignoring case: a Boolean true or the
     * string TRUE pass, while 1 or an absent key give false.
     */
    public static boolean getConfigParamsEnable(Context context,String sr){
        Object metaData = getMetaData(context, sr);
        return metaData!=null&&metaData.toString().equalsIgnoreCase("true");
    }

    /**
     * An empty or null key returns null without touching the package manager.
     */
    public static Object getParams(Context context,String sr){
        if(TextUtils.isEmpty(sr)){
            return null;
        }
        return getMetaData(context, sr);
    }

    public static JSONObject getJsonObject(HashMap<String,Object> hashMap){
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> item : hashMap.entrySet()) {
            try {
                // Every value is stored as its String.valueOf text, so a null value becomes the
                // string null and numbers lose their type.
                jsonObject.put(item.getKey(), String.valueOf(item.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8")) {
            final Properties properties = new Properties();
            properties.load(reader);
            Map<String, String> config = new HashMap<String,String>();
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                // Keys and values are trimmed, and when two keys become equal after trimming, the
                // first one met in iteration order is kept.
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!config.containsKey(key)) {
                    config.put(key, value);
                }
            }
            return config;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
