/*
 * Sends a one-time device activation report, waiting first for an OAID from LYUser.
 * createReportTask posts a Runnable on the given Handler that reads the OAID and reposts itself
 * every 3 seconds while it is empty, then collects device info through UDManager and submits it on
 * a UDAgent.SubmitTask. Static fields share the attempt count, the running flag and the reported
 * flag across the process, and the singleton keeps the first Activity it was given. A first-start
 * flag is stored in and read from the private SharedPreferences file named by ACTIVATIONREPORT.
 */
package com.ly.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.ly.sdk.LYSDK;
import com.ly.sdk.log.Log;
import com.ly.sdk.plugin.LYUser;
import com.ly.sdk.verify.LYProxy;

import org.json.JSONObject;

public class ActivationReportTool {
    public static final String FIRST_START_APP = "first_start_app";
    public static final String ACTIVATIONREPORT = "activationreport";
    private Activity activity;
    private static volatile ActivationReportTool INSTANCE = null;
    public static String oaid = null;
    public static int count = 0;
    public static boolean isRunning = false;
    public static volatile boolean reported = false;

    public static ActivationReportTool getInstance(Activity activity) {
        if (INSTANCE == null) {
            synchronized (ActivationReportTool.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ActivationReportTool();
                    // Only the first caller's Activity is kept; the arguments of later getInstance
                    // calls are ignored.
                    INSTANCE.activity = activity;
                }

            }
        }
        return INSTANCE;
    }

    private ActivationReportTool() {
    }

    public void createReportTask(Handler handler) {
        createReportTask(handler,false);
    }

    public void saveReportEvent(){
        saveValueToXML(activity, ACTIVATIONREPORT, FIRST_START_APP, true);
    }

    private void createReportTask(final Handler handler, final boolean callInside){
        Log.i("LYSDK", "createReportTask  callInside = " + callInside);
        // Retries pass callInside true to bypass this guard, while a fresh outside call made
        // during a pending loop is dropped.
        if(isRunning && ! callInside){
            Log.d("LYSDK", "ReportTask isRunning");
            return;
        }else{
            isRunning = true;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // count is static and never reset, so attempts 1 to 8 with no OAID repost after
                // 3000 ms and the ninth reports anyway, about 24 seconds after the first; a later
                // loop continues from the old count.
                count++;
                oaid = checkOaid();
                if(TextUtils.isEmpty(oaid) && count < 9){
                    // 未取到oaid时延迟重试
                    createReportTask(handler, true);
                }else{
                    postActivationReport();
                    isRunning = false;
                }
            }
        }, callInside ? 3000 : 0 );
    }

    public void postActivationReport() {
        Log.i("LYSDK","postActivationReport");
        // reported lives in memory only and is set as the submit task starts, so a call while it
        // runs does not submit again.
        if(reported){
            Log.d("LYSDK","ActivationReportTool 已经上报了设备信息，不再重复调用");
            return;
        }
        final UDevice device = UDManager.getInstance().collectDeviceInfo(activity,
                LYSDK.getInstance().getAppID(),
                LYSDK.getInstance().getCurrChannel(),
                LYSDK.getInstance().getSubChannel());
        // Returns before reported is set, so a later call can try again.
        if (device == null) {
            android.util.Log.e("LYSDK", "collect device info failed");
            return;
        }
        UDAgent.SubmitTask task = new UDAgent.SubmitTask(new UDAgent.ISubmitListener() {
            @Override
            public void run() {
                UDManager.getInstance().submitDeviceInfo(activity,
                        LYProxy.getLYServerUrl(), LYSDK.getInstance().getAppKey(), device);
            }
        });
        reported = true;
        task.execute();
    }

    private String checkOaid(){
        String OAIDString = LYUser.getInstance().getOAIDParams();
        // Stays empty when the params are empty, are not JSON or lack MSA_OAID, which makes the
        // loop retry.
        String OAID = "";
        if(TextUtils.isEmpty(OAIDString)){
            return OAID;
        }
        try {
            OAID = new JSONObject(OAIDString).getString("MSA_OAID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("LYSDK", "test OAID read");
        return OAID;
    }

    public static boolean getBooleanValueFromXML(Context context, String xmlName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, xmlName);
        // A key that was never written reads as false.
        return sharedPreferences.getBoolean(key, false);
    }

    public static void saveValueToXML(Context context, String xmlName, String key, boolean value) {
        SharedPreferences spf = getSharedPreferences(context, xmlName);
        SharedPreferences.Editor edit = spf.edit();
        edit.putBoolean(key, value);
        // commit writes synchronously; its success result is discarded.
        edit.commit();
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

}
