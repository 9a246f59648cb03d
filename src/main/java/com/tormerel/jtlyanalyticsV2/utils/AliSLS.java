/*
 * Sends Aliyun SLS custom logs for the start, success and failure of a device-identifier read. All
 * use type "device_info", module "device" and source "Point". Only the action differs by stage,
 * and the caller's map is passed on unchanged.
 */
package com.tormerel.jtlyanalyticsV2.utils;

import android.content.Context;

import com.tormerel.jtlyanalyticsV2.plgin.AliyunslsSDKAnalytics;

import java.util.HashMap;

/**
 * Reports device-identifier reads as Aliyun SLS custom logs.
 */
public class AliSLS {

    public static void aliYunSls_getDeviceInfoStart(Context context, HashMap<String, Object> map) {
        report(context, "get_device_info_start", map);
    }

    public static void aliYunSls_getDeviceInfoSuccess(Context context, HashMap<String, Object> map) {
        report(context, "get_device_info_success", map);
    }

    public static void aliYunSls_getDeviceInfoFail(Context context, HashMap<String, Object> map) {
        report(context, "get_device_info_fail", map);
    }

    private static void report(Context context, String action, HashMap<String, Object> map) {
        AliyunslsSDKAnalytics.getInstance().reportCustomLog(context, "device_info", "device", action, "Point", map);
    }
}
