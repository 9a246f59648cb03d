/*
 * Contract that each analytics plugin implements so callers can drive them all alike. It has an
 * init call taking a Context, event callbacks that carry their payload as a string or a map, and
 * pause and resume hooks that take an Activity.
 */
package com.tormerel.jtlyanalyticsV2.plugin;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * 统计插件的上报接口
 */
public interface UpLoadInterface {
    void init(Context context);

    void doCustomizeEvent(Context context, String eventName, HashMap<String, Object> hashMap);

    void loginPoint(Context context, String userId);

    void registPoint(Context context, String type);

    void preOrder(Context context, HashMap<String, Object> hashMap);

    void payPoint(Context context, HashMap<String, Object> hashMap);

    void doPointRole(Context context, String type, HashMap<String, Object> role);

    void onPause(Activity context);

    void onResume(Activity context);
}
