/*
 * Holds the SDK's version name and build number as fixed strings.
 */
package com.ly.sdk.utils;

public class SdkInfo {

    public static final String sdkVersionName = "1.0.0";

    public static final String SDK_BUILD_VERSION = "100";
}
