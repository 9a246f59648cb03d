/*
 * Starts an asynchronous request to IdentifierService. When its listener receives the three device
 * identifiers, they are stored in the SDKInfoCache singleton.
 */
package com.soldetix.supersdk.utils;

import android.app.Application;

import com.deviceid.IdentifierService;
import com.ly.sdk.log.Log;
import com.tormerel.jtlyanalyticsV2.plugin.SDKInfoCache;

/**
 * Asks the device's identifier service for its ids and keeps them in SDKInfoCache.
 */
public class MSADeviceIdUtil {

    public static void initEntry(Application application) {
        IdentifierService.request(application, new IdentifierService.Listener() {
            @Override
            public void onIds(String aaid, String oaid, String vaid) {
                // Only the arrival is logged, never the identifiers themselves.
                Log.d("LYSDK", "device ids received");
                SDKInfoCache.getInstance().initDeviceIdentity(aaid, oaid, vaid);
            }
        });
    }
}
