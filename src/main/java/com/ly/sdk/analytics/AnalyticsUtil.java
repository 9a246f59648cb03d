/*
 * Connects the Point analytics library to the SDK. initAnalytics always registers the Aliyun SLS
 * token source, then, unless LYSDKEventV2.closeLYSDKEvent is set, initializes Point once with a
 * PointDataProxy that supplies account, channel, build and device fields on demand. Device
 * identifiers pass through isAgreeProtocol on each request and come back empty until the privacy
 * protocol is accepted. initThirdAnalytics is the follow-up for that moment, starting Point's
 * third-party part and sending the activation event.
 */
package com.ly.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tormerel.jtlyanalyticsV2.Point;
import com.tormerel.jtlyanalyticsV2.plugin.AliyunSLSTokenProxy;
import com.tormerel.jtlyanalyticsV2.plugin.PointDataProxy;
import com.ly.sdk.LYSDK;
import com.ly.sdk.eventlog.LYSDKEventV2;
import com.ly.sdk.platform.LYPlatform;
import com.ly.sdk.plugin.LYUser;
import com.ly.sdk.protocol.LYProtocolDialog;
import com.ly.sdk.utils.GUtils;
import com.tormerel.jtlyanalyticsV2.utils.InitUtils;
import com.ly.sdk.utils.Installation;
import com.ly.sdk.utils.LYAliyunSLS;
import com.ly.sdk.utils.SdkInfo;
import com.ly.sdk.verify.UToken;

import org.json.JSONObject;

public class AnalyticsUtil {

    /**
     * Filled lazily from Point by getSessionId; an empty result is asked for again on the next
     * call.
     */
    private static String sessionId = null;

    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = Point.getSessionId(LYSDK.getInstance().getApplication());
        }
        return sessionId;
    }

    private static boolean init = false;

    public static void initAnalytics(final Context context) {
        // Registered before the closeLYSDKEvent check, so token lookups are set up even when SDK
        // events are switched off.
        Point.setAliyunTokenProxy(new AliyunSLSTokenProxy() {
            @Override
            public String getToken() {
                return LYAliyunSLS.getAliyunSLSToken(context);
            }
        });
        if(LYSDKEventV2.closeLYSDKEvent){
            Log.i("LYSDK","close sdkEvent initAnalytics");
            return;
        }
        if(!init){
            // The consent state passed here is a snapshot taken at init time, while the proxy's
            // getters recheck consent on every call.
            Point.init(context, "U8",LYProtocolDialog.getIsProtocol(context), SdkInfo.sdkVersionName, SdkInfo.SDK_BUILD_VERSION, new PointDataProxy() {



                @Override
                public String getWebViewUA(Context ctx) {
                    // Checks the context given to initAnalytics, not ctx, so the answer follows
                    // LYProtocolDialog.getIsProtocol at call time; once the protocol is accepted,
                    // the same proxy starts returning real values.
                    if(!isAgreeProtocol(context)){
                        return "";
                    }
                    return InitUtils.getWebViewUA(ctx);
                }

                @Override
                public String getPhoneMod(Context ctx) {
                    if(!isAgreeProtocol(context)){
                        return "";
                    }
                    return InitUtils.getPhoneMod(ctx);
                }

                @Override
                public String getOaid(Context ctx) {
                    if(!isAgreeProtocol(context)){
                        return "";
                    }
                    return getOaidFromLYSdk();
                }

                @Override
                public String getAndroidId(Context ctx) {
                    if(!isAgreeProtocol(context)){
                        return "";
                    }
                    // Reads from the init context rather than the ctx that Point passes in.
                    return InitUtils.getAndroidId(context);
                }

                @Override
                public String getSessionId(Context context) {
                    return AnalyticsUtil.getSessionId();
                }



                @Override
                public String getChannelSortId(Context context) {
                    return LYPlatform.getInstance().getChannelSortId();
                }

                @Override
                public String getSubpackageId(Context context) {
                    return null;
                }

                @Override
                public String getAccountId(Context context) {
                    // Empty string while no token is held; with a token whose user ID is 1024 it
                    // returns "1024".
                    UToken uToken = LYSDK.getInstance().getUToken();
                    String userid = "";
                    if (uToken != null) {
                        userid = "" + uToken.getUserID();
                    }
                    return userid;
                }

                @Override
                public String getChannelAccountId(Context context) {
                    UToken uToken = LYSDK.getInstance().getUToken();
                    String channeluserid = "";
                    if (uToken != null) {
                        channeluserid = "" + uToken.getSdkUserID();
                    }
                    return channeluserid;
                }

                @Override
                public String getPhone(Context context) {
                    return null;
                }

                @Override
                public String getChannelId(Context context) {
                    // Concatenation with an empty string turns the channel value into its text
                    // form.
                    return ""+LYSDK.getInstance().getCurrChannel();
                }

                @Override
                public String getSdkServerType(Context context) {
                    return "U8";
                }

                @Override
                public String getPackageType(Context context) {
                    return "STANDARD";
                }

                @Override
                public String getSdkUiType(Context context) {
                    return "UI";
                }

                @Override
                public String getSdkVersion(Context context) {
                    return SdkInfo.sdkVersionName;
                }

                @Override
                public String getSdkBuild(Context context) {
                    return SdkInfo.SDK_BUILD_VERSION;
                }

                @Override
                public String getAccountNum(Context context) {
                    return null;
                }

                // Same parsing as ActivationReportTool.checkOaid: the MSA_OAID field of the JSON
                // params, or an empty string when the params are empty, are not JSON or lack that
                // field.
                private String getOaidFromLYSdk(){
                    String OAIDString = LYUser.getInstance().getOAIDParams();
                    String OAID = "";
                    if(TextUtils.isEmpty(OAIDString)){
                        return OAID;
                    }
                    try {
                        OAID = new JSONObject(OAIDString).getString("MSA_OAID");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    com.ly.sdk.log.Log.i("LYSDK", "test OAID read");
                    return OAID;
                }

                @Override
                public String getNetworkTypeName(Context ctx) {
                    if(!isAgreeProtocol(context)){
                        return "";
                    }
                    return InitUtils.getNetworkTypeName(ctx);
                }

                @Override
                public String getLocalUUID(Context ctx) {
                    // Unlike the device identifiers, the local UUID is returned without a consent
                    // check.
                    return Installation.id(ctx);
                }

                @Override
                public String getIMSI(Context ctx) {
                    if(!isAgreeProtocol(context)){
                        return "";
                    }
                    return InitUtils.getCurrentImsi(ctx);
                }

                @Override
                public String getCurrentImei(Context ctx) {
                    if(!isAgreeProtocol(context)){
                        return "";
                    }
                    return InitUtils.getCurrentImei(ctx);
                }
            });
            // 初始化一次以处理是第一次启动
            GUtils.isFirstLaunch(context);
            // Set only after Point.init returns and mirrored into LYSDKEventV2.init; a second
            // initAnalytics call finds it true and only logs.
            init = true;
            LYSDKEventV2.init = true;
            Log.i("LYSDK","Point init success");
            // Without consent the activation event is not sent here; initThirdAnalytics sends it
            // later.
            if(isAgreeProtocol(context)){
                LYSDKEventV2.sdkEventActivate();
            }

        }else{
            Log.i("LYSDK","has initAnalytics,don't call again");
        }

    }

    public static void  initThirdAnalytics(){
        if(LYSDKEventV2.closeLYSDKEvent){
            Log.i("LYSDK","close sdkEvent initAnalytics");
            return;
        }
        // No init check is made here; each call starts Point's third-party part and sends the
        // activation event again.
        Point.initThirdAfterAgreedProtocol(LYSDK.getInstance().getContext());
        LYSDKEventV2.sdkEventActivate();

    }


    private static boolean isAgreeProtocol(Context context){
        // A null context counts as no consent, so every gated getter returns an empty string.
        if(context==null){
            Log.i("LYSDK","isAgreeProtocol context is null");
            return false;
        }
        if(LYProtocolDialog.getIsProtocol(context)){
            return true;
        }
        Log.i("LYSDK","must argee Protocol first");
        return false;
    }

}
