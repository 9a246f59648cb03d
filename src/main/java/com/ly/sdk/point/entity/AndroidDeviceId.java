/*
 * Collects a set of device identifiers once, in the constructor, and turns the non-empty ones into
 * a JSON object for the analytics payload. The constructor reads aaid, oaid and vaid from the
 * platform's JSON parameter string. It reads the IMEI and Android ID only when the
 * LYProtocolDialog protocol flag is set, and the data-center id only after LYSDKEventV2 is
 * initialised; the installation id and WebView user agent are always read. buildJson is the only
 * output path; parseJson does nothing, so an instance cannot be filled from JSON.
 */
package com.ly.sdk.point.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tormerel.jtlyanalyticsV2.Point;
import com.ly.sdk.eventlog.LYSDKEventV2;
import com.ly.sdk.platform.LYPlatform;
import com.ly.sdk.protocol.LYProtocolDialog;
import com.tormerel.jtlyanalyticsV2.utils.InitUtils;
import com.ly.sdk.utils.Installation;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDeviceId implements JsonParseInterface {
    private final String _AndroidDeviceID_Json_Name = "androidDeviceId";
    /**
     * Each identifier stays null unless its source below yields a value; buildJson skips null and
     * empty values alike.
     */
    private String aaid = null, imei = null, oaid = null, uuid = null, vaid = null, androidId = null, dataCenterDeviceId = null, ua = null;

    @SuppressLint("NewApi")
    public AndroidDeviceId(Context context) {
        //MSA begin
        String oaids = LYPlatform.getInstance().getOAIDParams();
        try {
            // A null or empty parameter string skips parsing and leaves aaid, oaid and vaid null;
            // optString turns a missing key into an empty string, which buildJson then leaves out.
            if (!TextUtils.isEmpty(oaids)) {
                JSONObject json = new JSONObject(oaids);
                aaid = json.optString("MSA_AAID");
                oaid = json.optString("MSA_OAID");
                vaid = json.optString("MSA_VAID");
            }
        } catch (JSONException e) {
            // Malformed JSON throws in the JSONObject constructor before any of the three fields
            // is assigned, so all stay null and construction carries on.
            e.printStackTrace();
        }
        //MSA end
        imei = getImei(context);

        // Without the protocol flag the Android ID stays null and never reaches the JSON.
        if (LYProtocolDialog.getIsProtocol(context)) {
            androidId = InitUtils.getAndroidId(context);
        }

        uuid = Installation.id(context);

        // Built before LYSDKEventV2 is initialised, the object carries no dataCenterDeviceId.
        if (LYSDKEventV2.init) {
            dataCenterDeviceId = Point.getDeviceId(context);
        }

        ua = InitUtils.getWebViewUA(context);

    }

    /**
     * 获取imei码
     */
    private String getImei(Context context) {
        // The same protocol check as for the Android ID, so the IMEI is not read until the flag is
        // set.
        if (!LYProtocolDialog.getIsProtocol(context)) {
            return null;
        }
        // getDeviceId can throw, for example a SecurityException without phone-state permission;
        // any exception gives null instead of failing construction.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject buildJson() {
        // The identifiers themselves stay out of the system log.
        Log.i("LYSDK", "AndroidDeviceId buildJson");
        try {
            JSONObject json = new JSONObject();
            // Keys appear only for non-empty values, so a device where only the installation id
            // resolves yields {"uuid": "..."}.
            if (!TextUtils.isEmpty(aaid)) {
                json.put("aaid", this.aaid);
            }
            if (!TextUtils.isEmpty(imei)) {
                json.put("imei", this.imei);
            }
            if (!TextUtils.isEmpty(oaid)) {
                json.put("oaid", this.oaid);
            }
            if (!TextUtils.isEmpty(uuid)) {
                json.put("uuid", this.uuid);
            }
            if (!TextUtils.isEmpty(vaid)) {
                json.put("vaid", this.vaid);
            }
            if (!TextUtils.isEmpty(androidId)) {
                json.put("androidId", this.androidId);
            }
            if (!TextUtils.isEmpty(dataCenterDeviceId)) {
                json.put("dataCenterDeviceId", this.dataCenterDeviceId);
            }
            if (!TextUtils.isEmpty(ua)) {
                json.put("ua", this.ua);
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException gives null instead of a partial object, and DasicData stores that
            // null as its androidDeviceId value.
            return null;
        }
    }

    @Override
    public void parseJson(JSONObject json) {
    }

    @Override
    public String getShortName() {
        return _AndroidDeviceID_Json_Name;
    }

    @Override
    public String getDataType() {
        return "1";
    }

    @Override
    public String toString() {
        return "AndroidDeviceId{" +
                "_AndroidDeviceID_Json_Name='" + _AndroidDeviceID_Json_Name + '\'' +
                ", aaid='" + aaid + '\'' +
                ", imei='" + imei + '\'' +
                ", oaid='" + oaid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", vaid='" + vaid + '\'' +
                ", androidId='" + androidId + '\'' +
                ", dataCenterDeviceId='" + dataCenterDeviceId + '\'' +
                ", ua='" + ua + '\'' +
                '}';
    }
}
