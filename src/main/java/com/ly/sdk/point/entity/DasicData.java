/*
 * Captures, at construction time, the shared fields attached to a behaviour event: device
 * identifiers via AndroidDeviceId, package name and version, channel, device model, network type,
 * a formatted timestamp, OS and SDK versions, screen orientation, SDK device id, WebView user
 * agent and channel sort id. buildJson writes every field under a fixed key. The fields the
 * constructor never assigns (cpCustomExt, customerEmail, customerPhone, sdkBuild, subpackageId)
 * are null, and JSONObject.put with a null value leaves the key out. parseJson does nothing, so
 * the object only ever travels outward.
 */
package com.ly.sdk.point.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.ly.sdk.LYSDK;
import com.ly.sdk.utils.GUtils;
import com.tormerel.jtlyanalyticsV2.utils.InitUtils;
import com.ly.sdk.utils.SdkInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DasicData implements JsonParseInterface {

    private final String _DasicData_Json_Name = "behaviorPublic";

    private JSONObject androidDeviceID;// 用于标志该行为由安卓设备触发
    private String bundleId;// 应用包名
    private String appVersion;// 应用版本名称
    private String channelId;// 应用渠道id
    private String cpCustomExt;// 扩展字段，目前弃用
    private String customerEmail;// 客服邮箱
    private String customerPhone;// 客服电话
    private String deviceModel;// 设备型号
    /**
     * No code in this class changes these two flags, so buildJson always emits false for both.
     */
    private boolean isDebug = false;// 是否debug包
    private boolean isSingleGame = false;// 是否单机游戏
    private String networkType;// 网络型号
    private String operateTime;// 用户操作时间：yyyy-MM-dd kk:mm:ss
    private String osVersion;// 操作系统版本，格式：操作系统_版本号。如Android_4.1.2、iOS_8.2.1
    private int platformType = 1;// 1:安卓 2:IOS；此参数弃用,无实际使用意义
    private int regionVersion = 0;// 1:内容区，2：准内容区 0:表示未定义
    private String sdkVersion;// SDK版本号
    private String sdkBuild;//sdk版本编号
    /**
     * The initial 6 is replaced in the constructor by Configuration.orientation, which is 1 for
     * portrait, 2 for landscape and 0 when undefined.
     */
    private int viewOreintation = 6;// 横竖屏状态
    private String sdkUdid;// SDK设备唯一标识
    private String userAgent;// webview的userAgent
    private String subpackageId;//子包标记
    private String channelSortId;//渠道种类id

    public DasicData(Context context) {
        // The identifiers are frozen as JSON here; if AndroidDeviceId.buildJson returns null, the
        // androidDeviceId key is missing from the output.
        androidDeviceID = new AndroidDeviceId(context).buildJson();
        bundleId = context.getPackageName();
        // A null package name is turned into an empty string so the applicationId key is still
        // written.
        if (bundleId == null || bundleId.equals("")) {
            bundleId = "";
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // Flag 0 requests no extra package data, since only versionName is used; a
            // NameNotFoundException leaves appVersion as an empty string.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }

        // Appending "" turns the channel value into text, for example 5 becomes "5".
        channelId = LYSDK.getInstance().getCurrChannel() + "";

        deviceModel = InitUtils.getPhoneMod(context);
        // The Build.MODEL fallback applies only when InitUtils returns exactly "". A null from InitUtils
        // skips the fallback and becomes "" below.
        if ("".equals(deviceModel)) {
            deviceModel = Build.MODEL;
        }
        if (deviceModel == null || "".equals(deviceModel)) {
            deviceModel = "";
        }

        networkType = InitUtils.getNetworkTypeName(context);
        // A null network name is sent as "unknown"; any other name is kept exactly as returned.
        if (networkType == null) {
            networkType = "unknown";
        } else if (GUtils.isWifiNetWork(context)) {
            networkType = networkType;
        }
        Date d = new Date();
        // The pattern kk counts hours 1 to 24, so five minutes past midnight formats as 24:05, not
        // 00:05. The default locale and time zone apply, and the time is the moment of
        // construction, not of buildJson.
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        operateTime = format1.format(d);

        osVersion = "Android_" + android.os.Build.VERSION.RELEASE;
        sdkVersion = SdkInfo.sdkVersionName;
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        viewOreintation = mConfiguration.orientation; //获取屏幕方向

        sdkUdid = GUtils.getDeviceID(context);

        userAgent = InitUtils.getWebViewUA(context);
        // A null channel sort id becomes an empty string so the key is always sent.
        channelSortId = LYSDK.getInstance().getSDKParams().getString("channelSortId");
        if (channelSortId == null) {
            channelSortId = "";
        }

    }

    @Override
    public String toString() {
        return "DasicData [androidDeviceID=" + androidDeviceID + ", bundleId=" + bundleId + ", appVersion="
                + appVersion + ", channelId=" + channelId + ", cpCustomExt=" + cpCustomExt + ", customerEmail="
                + customerEmail + ", customerPhone=" + customerPhone + ", deviceModel=" + deviceModel + ", isDebug="
                + isDebug + ", isSingleGame=" + isSingleGame + ", networkType=" + networkType + ", operateTime="
                + operateTime + ", osVersion=" + osVersion + ", platformType=" + platformType + ", regionVersion="
                + regionVersion + ", sdkVersion=" + sdkVersion + ", sdkBuild=" + sdkBuild + ", viewOreintation=" + viewOreintation
                + ", sdkUdid=" + sdkUdid + ", userAgent=" + userAgent + ", subpackageId=" + subpackageId + ", channelSortId=" + channelSortId + "]";
    }

    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // Some keys differ from the field names; bundleId, for example, goes out as
            // applicationId.
            json.put("androidDeviceId", this.androidDeviceID);
            json.put("applicationId", this.bundleId);
            json.put("appVersion", this.appVersion);
            json.put("channelId", this.channelId);
            json.put("cpCustomExt", this.cpCustomExt);
            json.put("customerEmail", this.customerEmail);
            json.put("customerPhone", this.customerPhone);
            json.put("deviceModel", this.deviceModel);
            json.put("isDebug", this.isDebug);
            json.put("isSingleGame", this.isSingleGame);
            json.put("subpackageId", this.subpackageId);
            json.put("networkType", this.networkType);
            json.put("operateTime", this.operateTime);
            json.put("osVersion", this.osVersion);
            json.put("platformType", this.platformType);
            json.put("regionVersion", this.regionVersion);
            json.put("sdkVersion", this.sdkVersion);
            json.put("sdkBuild", this.sdkBuild);
            json.put("viewOreintation", this.viewOreintation);
            json.put("sdkUdid", this.sdkUdid);
            json.put("userAgent", this.userAgent);
            json.put("channelSortId", this.channelSortId);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException drops the whole payload instead of returning a partial object.
            return null;
        }
    }

    @Override
    public void parseJson(JSONObject json) {

    }

    @Override
    public String getShortName() {
        return _DasicData_Json_Name;
    }

    @Override
    public String getDataType() {
        return "1";
    }

}
