/*
 * Lazily created singleton that the game calls. Most methods forward to LYSDK, LYUser or LYPay.
 * Several first pass their own name to LYUser.isSupport: on true the channel plugin handles the
 * call, otherwise an SDK fallback runs. The fallbacks read the context, params, token and listener
 * that LYSDK holds.
 */
package com.ly.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ly.sdk.LYSDK;
import com.ly.sdk.LYSDKParam;
import com.ly.sdk.PayParams;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.log.Log;
import com.ly.sdk.plugin.LYPay;
import com.ly.sdk.plugin.LYUser;
import com.ly.sdk.protocol.LYProtocolDialog;
import com.ly.sdk.rating.realname.RealNameActivity;
import com.ly.sdk.utils.GUtils;
import com.ly.sdk.utils.SdkInfo;
import com.ly.sdk.verify.LYProxy;
import com.ly.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's entry points. Where the channel plugin does not support a call, the SDK completes it itself.
 */
public class LYPlatform {

    private static LYPlatform instance;

    private LYPlatform() {
    }

    public static LYPlatform getInstance() {
        // Not synchronized, so two threads making the first call at once could each build an
        // instance.
        if (instance == null) {
            instance = new LYPlatform();
        }
        return instance;
    }

    public void init(Activity activity, LYInitListener listener) {
        LYSDK.getInstance().init(activity, listener);
    }

    public void login(Activity activity) {
        LYUser.getInstance().login();
    }

    /**
     * Without the channel's logout the session ends here: the login is dropped and the game told.
     */
    public void logout() {
        // Only a true answer from isSupport for this exact method name sends the call to the
        // channel plugin.
        if (LYUser.getInstance().isSupport("logout")) {
            LYUser.getInstance().logout();
        } else {
            LYSDK.getInstance().onLogout();
        }
    }

    public void pay(Activity activity, PayParams data) {
        LYPay.getInstance().pay(data);
    }

    public void submitExtraData(UserExtraData data) {
        LYUser.getInstance().submitExtraData(data);
    }

    public void exitSDK() {
        LYUser.getInstance().exit();
    }

    public void realNameRegister() {
        if (LYUser.getInstance().isSupport("realNameRegister")) {
            LYUser.getInstance().realNameRegister();
        } else {
            // The fallback opens the SDK's own real-name page with force false, so the user can
            // leave it with Back.
            RealNameActivity.startRealNameActivity(LYSDK.getInstance().getContext(), false);
        }
    }

    /**
     * Without the channel's query the logged-in user's real-name info answers, null before login.
     */
    public void queryAntiAddiction() {
        if (LYUser.getInstance().isSupport("queryAntiAddiction")) {
            LYUser.getInstance().queryAntiAddiction();
            return;
        }
        // A null token means nobody has logged in yet; the listener is still called, with null,
        // rather than skipped.
        UToken token = LYSDK.getInstance().getUToken();
        LYInitListener listener = LYSDK.getInstance().getListener();
        // With no listener set, the query gets no answer at all.
        if (listener != null) {
            listener.onRealNameResult(token == null ? null : token.getRealNameInfo());
        }
    }

    /**
     * Opens this app's page in TapTap's store.
     */
    public void totaptapUpdate(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            // Limiting the intent to the TapTap package makes startActivity throw when TapTap is
            // not installed, so the catch logs it and no other store opens.
            intent.setPackage("com.taptap");
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("LYSDK", "no TapTap app: " + e.getMessage());
        }
    }

    public void showProtocol(Activity activity) {
        // Each call builds a new dialog; consent is stored only when the user taps agree.
        new LYProtocolDialog(activity).show();
    }

    /**
     * Asks the LY server for the named params off the UI thread; the callback gets them on the main thread,
     * null on failure.
     */
    public void getInitParams(Activity activity, final String[] keys, final LYSDKParam.IParamsContent callback) {
        // One new thread per call, so the server request blocks only that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared final so that the Runnable posted to the main thread can capture it.
                final Map<String, String> result = LYProxy.getInitParams(keys);
                LYSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.getParamsContent(result);
                    }
                });
            }
        }).start();
    }

    public String getOAIDParams() {
        return LYUser.getInstance().getOAIDParams();
    }

    /**
     * Without the channel's web view the URL opens in the device's browser.
     */
    public void showWebViewWithUrl(Activity activity, String url, ICloseCallback callback) {
        if (LYUser.getInstance().isSupport("showWebViewWithUrl")) {
            LYUser.getInstance().showWebViewWithUrl(activity, url, callback);
            return;
        }
        try {
            // With no app able to view the URL, startActivity throws and the catch reports
            // onFailed. onSuccess means only that the view started, not that the page loaded.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            callback.onSuccess();
        } catch (Exception e) {
            Log.e("LYSDK", "open " + url + " failed: " + e.getMessage());
            callback.onFailed();
        }
    }

    public String getChannelSortId() {
        return LYSDK.getInstance().getSDKParams().getString("channelSortId");
    }

    /**
     * The SDK's public data of this package and login, for the debug panel.
     */
    public HashMap<String, String> getPublicData(Activity activity) {
        LYSDK sdk = LYSDK.getInstance();
        HashMap<String, String> data = new HashMap<String, String>();
        // Appending "" turns each number into a string, so every value fits the String-to-String
        // map.
        data.put("appId", sdk.getAppID() + "");
        data.put("channelId", sdk.getCurrChannel() + "");
        data.put("subChannel", sdk.getSubChannel() + "");
        data.put("channelSortId", getChannelSortId());
        data.put("packageName", activity.getPackageName());
        data.put("sdkVersion", SdkInfo.sdkVersionName);
        // GUtils.getDeviceID reads or creates the install file through Installation, which throws
        // a RuntimeException on I/O failure.
        data.put("deviceId", GUtils.getDeviceID(activity));
        data.put("serverUrl", LYProxy.getLYServerUrl());
        UToken token = sdk.getUToken();
        // userId and sdkUserId appear only after login, so callers must expect both keys to be
        // missing.
        if (token != null) {
            data.put("userId", token.getUserID() + "");
            data.put("sdkUserId", token.getSdkUserID());
        }
        return data;
    }
}
