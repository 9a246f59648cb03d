package com.tormerel.jtlyanalyticsV2.plugin;

/**
 * AliyunslsSDKAnalytics calls getToken by reflection; it returns the SLS credentials as JSON text.
 */
public interface AliyunSLSTokenProxy {
    String getToken();
}
