/*
 * Value holder for one activation report: the app, channel and sub-channel ids, the install's
 * device id and a DasicData snapshot. Every field is final, set once in the constructor and then
 * only read through getters.
 */
package com.ly.sdk.analytics;

import com.ly.sdk.point.entity.DasicData;

/**
 * The device the activation report sends: the app's ids and the device snapshot.
 */
public class UDevice {

    private final int appID;
    private final int channelID;
    private final int subChannelID;
    private final String deviceID;
    private final DasicData dasicData;

    /**
     * Arguments are stored as given without checks, so a null deviceID or dasicData comes back
     * unchanged from its getter.
     */
    public UDevice(int appID, int channelID, int subChannelID, String deviceID, DasicData dasicData) {
        this.appID = appID;
        this.channelID = channelID;
        this.subChannelID = subChannelID;
        this.deviceID = deviceID;
        this.dasicData = dasicData;
    }

    public int getAppID() {
        return appID;
    }

    public int getChannelID() {
        return channelID;
    }

    public int getSubChannelID() {
        return subChannelID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public DasicData getDasicData() {
        return dasicData;
    }
}
