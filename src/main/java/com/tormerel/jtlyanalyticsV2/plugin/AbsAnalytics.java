/*
 * Base class for third-party analytics plugins. It decides whether a plugin runs and turns event
 * maps into the forms the libraries take. isEnable combines the subclass's isSupport answer with
 * its isTurnedOn answer. Subclasses read a manifest meta-data switch through getConfigParamsEnable
 * and other manifest values through getParams; both go through getMetaData. getBundle and
 * getJsonObject copy a map with every value turned to text.
 */
package com.tormerel.jtlyanalyticsV2.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三方统计的一些公共方法
 */
public abstract class AbsAnalytics implements UpLoadInterface {
    /**
     * Both checks must pass: the library class must be loadable and the manifest flag must read
     * "true".
     */
    public boolean isEnable(Context context) {
        // Logs a frame of the current call stack to show who asked. isSupport and isTurnedOn are
        // each called again for the logs and once more in the return, so each runs twice per call.
        Log.i("egmc", Thread.currentThread().getStackTrace()[3] + "===>");
        com.tormerel.jtlyanalyticsV2.utils.Log.i("egmc", getSimpleName() + "  isSupport = " + isSupport());
        com.tormerel.jtlyanalyticsV2.utils.Log.i("egmc", "isTurnedOn = " + isTurnedOn(context));
        return isSupport() && isTurnedOn(context);
    }

    /**
     * Looks up the application's manifest entry and returns the raw value under key. It returns
     * null when the package lookup fails, when no meta-data is declared, or when the key is
     * absent.
     */
    private Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context
                    .getPackageName(), PackageManager.GET_META_DATA);
            // 没有配置任何meta-data时metaData为null
            if (appInfo.metaData == null) {
                return null;
            }
            return appInfo.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得meta中的开关参数
     *
     * @param key
     * @return 值为"true"时返回true
     */
    protected boolean getConfigParamsEnable(Context context, String key) {
        boolean isTurnedOn = false;
        Object conf = getMetaData(context, key);
        // The comparison ignores case, so "TRUE" and a Boolean true (whose text is "true") both
        // switch the feature on. Any other value, including a missing key, gives false.
        if (null != conf && conf.toString().equalsIgnoreCase("true")) {
            isTurnedOn = true;
        }
        return isTurnedOn;
    }

    protected String getParams(Context context, String key) {
        // A null or empty key returns null without reading the manifest; a missing entry also ends
        // as null.
        if (TextUtils.isEmpty(key)) return null;
        String keyValue = null;
        Object conf = getMetaData(context, key);
        if (conf != null) {
            // The manifest keeps plain digits or a boolean as a number or a Boolean, so the value
            // is read through toString.
            keyValue = conf.toString();
        }
        return keyValue;
    }

    /**
     * 根据key获取Map中的数据
     *
     * @param hashMap
     * @param key
     * @return
     */
    protected Object getHashMapParams(HashMap hashMap, String key) {
        // Returns null both when the key is absent and when it maps to null, so callers cannot
        // tell the two apart.
        Object obj = null;
        if (hashMap.containsKey(key)) {
            obj = hashMap.get(key);
        }
        return obj;
    }

    protected Bundle getBundle(HashMap<String, Object> hashMap) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> stringStringEntry : hashMap.entrySet()) {
            // Each value is stored as String.valueOf text, so a null value becomes "null" and an
            // Integer 5 becomes "5".
            bundle.putString(stringStringEntry.getKey(), String.valueOf(stringStringEntry.getValue()));
        }
        return bundle;
    }

    protected JSONObject getJsonObject(HashMap<String, Object> hashMap) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> stringStringEntry : hashMap.entrySet()) {
            try {
                // A failing put is logged and only that entry is skipped; the rest of the map is
                // still copied.
                jsonObject.put(stringStringEntry.getKey(), String.valueOf(stringStringEntry.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 获得统计名称
     *
     * @return
     */
    public abstract String getAnalyticsPluginName();

    /**
     * 返回类名
     *
     * @return
     */
    protected abstract String getSimpleName();

    /**
     * 是否支持该统计,适配adk平台的阈值
     *
     * @return
     */
    public abstract boolean isSupport();

    /**
     * 是否打开该统计，根据meta-data配置
     *
     * @return
     */
    public abstract boolean isTurnedOn(Context context);
}
