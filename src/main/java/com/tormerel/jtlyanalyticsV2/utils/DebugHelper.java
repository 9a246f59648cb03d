package com.tormerel.jtlyanalyticsV2.utils;

import com.ly.sdk.LYSDK;
import com.ly.sdk.SDKParams;

/**
 * Debug is on when the SDK's LY_DEBUG setting is true; off while no params are loaded.
 */
public class DebugHelper {
    private static final DebugHelper instance = new DebugHelper();

    public static DebugHelper getInstance() {
        return instance;
    }

    public boolean isDebugOn() {
        SDKParams params = LYSDK.getInstance().getSDKParams();
        return params != null && params.getBoolean("LY_DEBUG");
    }
}
