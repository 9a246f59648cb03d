/*
 * Builds a device record from the Activity and posts it to the LY server. collectDeviceInfo
 * returns null on any failure, and submitDeviceInfo reads the record without a null check, so
 * callers check the result before passing it on.
 */
package com.ly.sdk.analytics;

import android.app.Activity;

import com.bellevel.sdk.util.Request;
import com.ly.sdk.log.Log;
import com.ly.sdk.point.entity.DasicData;
import com.ly.sdk.utils.EncryptUtils;
import com.ly.sdk.utils.GUtils;

import java.util.HashMap;
import java.util.Map;

public class UDManager {

    private static UDManager instance;

    private UDManager() {
    }

    public static UDManager getInstance() {
        if (instance == null) {
            instance = new UDManager();
        }
        return instance;
    }

    public UDevice collectDeviceInfo(Activity activity, int appID, int channel, int subChannel) {
        try {
            // The device id and the DasicData snapshot are taken from this Activity at call time.
            return new UDevice(appID, channel, subChannel, GUtils.getDeviceID(activity), new DasicData(activity));
        } catch (Exception e) {
            Log.e("LYSDK", "collectDeviceInfo failed: " + e);
            return null;
        }
    }

    /**
     * Sends the device to the LY server; runs on the caller's thread.
     */
    public void submitDeviceInfo(Activity activity, String serverUrl, String appKey, UDevice device) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appID", device.getAppID() + "");
        params.put("channelID", device.getChannelID() + "");
        params.put("subChannelID", device.getSubChannelID() + "");
        params.put("deviceID", device.getDeviceID());
        // The whole DasicData record travels as one JSON string field.
        params.put("deviceInfo", device.getDasicData().buildJson().toString());
        // Only the app, channel and device ids are signed, as in "appID=7channelID=25deviceID=abc"
        // plus the key; subChannelID and deviceInfo are not.
        params.put("sign", EncryptUtils.md5("appID=" + device.getAppID() + "channelID=" + device.getChannelID()
                + "deviceID=" + device.getDeviceID() + appKey));
        String result = Request.httpPost(serverUrl + "/user/submitDeviceInfo", params);
        Log.d("LYSDK", "submitDeviceInfo result:" + result);
    }
}
