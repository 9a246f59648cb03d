/*
 * Callback contract through which the analytics module pulls values the SDK owns, such as session,
 * account, channel, version, network and device identifiers. Every method takes a Context and
 * returns its value as a String. An implementation reaches SDKInfoCache through Point.init.
 */
package com.tormerel.jtlyanalyticsV2.plugin;

import android.content.Context;

/**
 * Supplies the SDK's own data to the analytics module.
 */
public interface PointDataProxy {
    String getWebViewUA(Context context);

    String getPhoneMod(Context context);

    String getOaid(Context context);

    String getAndroidId(Context context);

    String getSessionId(Context context);

    String getChannelSortId(Context context);

    String getSubpackageId(Context context);

    String getAccountId(Context context);

    String getChannelAccountId(Context context);

    String getPhone(Context context);

    String getChannelId(Context context);

    String getSdkServerType(Context context);

    String getPackageType(Context context);

    String getSdkUiType(Context context);

    String getSdkVersion(Context context);

    String getSdkBuild(Context context);

    String getAccountNum(Context context);

    String getNetworkTypeName(Context context);

    String getLocalUUID(Context context);

    String getIMSI(Context context);

    String getCurrentImei(Context context);
}
