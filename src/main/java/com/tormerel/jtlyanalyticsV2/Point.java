/*
 * Static entry point of the analytics module. init keeps the application context and hands the SDK
 * version, build and data proxy to SDKInfoCache. It then starts ThinkingAnalytics and after it the
 * Aliyun SLS analytics, but only if the protocol is already agreed; otherwise
 * initThirdAfterAgreedProtocol has to be called once the user agrees. The identifier getters
 * delegate to InitUtils and SDKInfoCache, and the AppsFlyer and Google ids are empty strings.
 */
package com.tormerel.jtlyanalyticsV2;

import android.content.Context;

import com.tormerel.jtlyanalyticsV2.plgin.AliyunslsSDKAnalytics;
import com.tormerel.jtlyanalyticsV2.plugin.AliyunSLSTokenProxy;
import com.tormerel.jtlyanalyticsV2.plugin.PointDataProxy;
import com.tormerel.jtlyanalyticsV2.plugin.SDKInfoCache;
import com.tormerel.jtlyanalyticsV2.plugin.ThinkingAnalytics;
import com.tormerel.jtlyanalyticsV2.utils.InitUtils;

/**
 * Entry point of the analytics module. The third-party parts start only once the privacy protocol
 * is agreed.
 */
public class Point {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setAliyunTokenProxy(AliyunSLSTokenProxy proxy) {
        AliyunslsSDKAnalytics.getInstance().setAliyunTokenProxy(proxy);
    }

    public static void init(Context ctx, String serverType, boolean isAgreedProtocol, String sdkVersion, String sdkBuild, PointDataProxy pointDataProxy) {
        // The application context is stored, not the one passed in, so the static field never
        // holds an Activity. getContext returns null until init has run.
        context = ctx.getApplicationContext();
        SDKInfoCache.getInstance().sdkVersion = sdkVersion;
        SDKInfoCache.getInstance().SDK_BUILD_VERSION = sdkBuild;
        SDKInfoCache.getInstance().setPointDataProxy(pointDataProxy);
        if (isAgreedProtocol) {
            initThirdAfterAgreedProtocol(context);
        }
    }

    public static void initThirdAfterAgreedProtocol(Context ctx) {
        ThinkingAnalytics.getInstance().init(ctx);
        AliyunslsSDKAnalytics.getInstance().init(ctx);
    }

    public static String getSessionId(Context ctx) {
        return InitUtils.getSessionId(ctx);
    }

    /**
     * The data-center device id is the local UUID kept by SDKInfoCache.
     */
    public static String getDeviceId(Context ctx) {
        return SDKInfoCache.getInstance().getLocalUUID(ctx);
    }

    // AppsFlyer and Google SDKs are not part of this app.
    public static String getAFId(Context ctx) {
        return "";
    }

    public static String getGoogleAppInstanceId(Context ctx) {
        return "";
    }

    public static String getGoogleADID(Context ctx) {
        return "";
    }
}
