/*
 * Single shared hub of the SDK that stores the application, the game Activity, the game's
 * listener, the parsed developer params and the verified login token, and forwards lifecycle
 * events. Application events go to a proxy class created by reflection from the params, and
 * Activity events go to an optional channel callback. Results for the game are always delivered on
 * the main thread through runOnMainThread. The expected order is onAppAttachBaseContext first, so
 * the params exist, then init with the Activity, then onCreate, which uses that Activity.
 */
package com.ly.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ly.sdk.analytics.ActivationReportTool;
import com.ly.sdk.log.DebugTools;
import com.ly.sdk.log.Log;
import com.ly.sdk.platform.LYInitListener;
import com.ly.sdk.plugin.LYNotice;
import com.ly.sdk.plugin.LYPay;
import com.ly.sdk.plugin.LYUser;
import com.ly.sdk.rating.LYRatingSystemConfig;
import com.ly.sdk.rating.timer.DurationStatistics;
import com.ly.sdk.verify.LYProxy;
import com.ly.sdk.verify.UToken;
import com.tormerel.jtlyanalyticsV2.plgin.AliyunslsConstants;

/**
 * The SDK's core: holds the application, the game Activity, the game's listener, the params and the login, and
 * hands lifecycles and results on.
 */
public class LYSDK {

    private static LYSDK instance;

    private Application application;
    private Activity context;
    private LYInitListener listener;
    /**
     * Starts empty rather than null, so getters called before onAppAttachBaseContext return null,
     * 0 or false instead of throwing.
     */
    private SDKParams developInfo = new SDKParams(null);
    private IApplicationListener applicationListener;
    private ActivityCallbackAdapter activityCallback;
    private UToken tokenData;
    /**
     * Bound to the main looper; runOnMainThread posts through it, and onCreate hands it to the
     * activation report task.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private LYSDK() {
    }

    public static LYSDK getInstance() {
        if (instance == null) {
            instance = new LYSDK();
        }
        return instance;
    }

    /**
     * Keeps the application and reads the params before anything asks for them, then makes the application
     * proxy the params name and hands it the base context.
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        this.application = application;
        // Replaces the params on each call, so values read earlier came from the empty defaults.
        this.developInfo = new SDKParams(AliyunslsConstants.getAssetPropConfig(base, "ly_developer_config.properties"));
        String proxyName = developInfo.getString("LY_APPLICATION_PROXY");
        if (!TextUtils.isEmpty(proxyName)) {
            try {
                // The named class needs a public no-argument constructor and must implement
                // IApplicationListener; any failure, including a wrong type, is only logged and
                // leaves the previous proxy in place, which is null on the first call.
                applicationListener = (IApplicationListener) Class.forName(proxyName).newInstance();
            } catch (Exception e) {
                Log.e("LYSDK", "application proxy " + proxyName + " failed: " + e);
            }
        }
        if (applicationListener != null) {
            // The proxy sees the base context before any other event, matching the Application's
            // own order of attachBaseContext before onCreate.
            applicationListener.onProxyAttachBaseContext(base);
        }
    }

    public void onAppCreate(Application application) {
        this.application = application;
        if (applicationListener != null) {
            applicationListener.onProxyCreate();
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        if (applicationListener != null) {
            applicationListener.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onTerminate() {
        if (applicationListener != null) {
            applicationListener.onProxyTerminate();
        }
    }

    public void onLowMemory() {
        if (applicationListener != null) {
            applicationListener.onProxyLowMemory();
        }
    }

    public void onTrimMemory(int level) {
        if (applicationListener != null) {
            applicationListener.onProxyTrimMemory(level);
        }
    }

    /**
     * Keeps the game Activity and its listener, then makes the plugins the params name.
     */
    public void init(Activity activity, LYInitListener listener) {
        // Stored for onCreate, which passes this Activity to the activation report and the debug
        // view, so init has to come before it.
        this.context = activity;
        this.listener = listener;
        // Plugins are set up in this order: user, pay, notice.
        LYUser.getInstance().init();
        LYPay.getInstance().init();
        LYNotice.getInstance().init();
    }

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return developInfo;
    }

    /**
     * Missing or non-numeric config values read as 0, so an unset LY_APPID yields appID 0.
     */
    public int getAppID() {
        return developInfo.getInt("LY_APPID");
    }

    public String getAppKey() {
        return developInfo.getString("LY_APPKEY");
    }

    public int getCurrChannel() {
        return developInfo.getInt("LY_Channel");
    }

    public int getSubChannel() {
        return developInfo.getInt("LY_SubChannel");
    }

    /**
     * Flags default to false when the key is missing.
     */
    public boolean getIsProtocol() {
        return developInfo.getBoolean("LY_IS_PROTOCOL");
    }

    public boolean getisUseLBWD() {
        return developInfo.getBoolean("LY_USE_LBWD");
    }

    public UToken getUToken() {
        return tokenData;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, so nested calls such as onResult from the
        // login callback stay in order; from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainThreadHandler.post(runnable);
        }
    }

    /**
     * Routes a result code to the game's listener: 1/2 init (on 1 the message is the channel id), 5 login
     * failed, 10/11/33/34 pay.
     */
    public void onResult(final int code, final String msg) {
        Log.d("LYSDK", "onResult code:" + code + " msg:" + msg);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when it was posted, and a
                // missing listener drops the result.
                if (listener == null) {
                    return;
                }
                switch (code) {
                    case 1:
                        // The passed message is replaced by the channel id from the params:
                        // LY_Channel=25 sends "25", and a missing key sends "0".
                        listener.onInitResult(1, getCurrChannel() + "");
                        break;
                    case 2:
                        listener.onInitResult(2, msg);
                        break;
                    case 5:
                        listener.onLoginResult(5, null);
                        break;
                    case 10:
                    case 11:
                    case 33:
                    case 34:
                        // Codes not matched here are only logged above and never reach the game.
                        listener.onPayResult(code, msg);
                        break;
                }
            }
        });
    }

    /**
     * The channel's login result goes to the LY server for the check; the confirmed login is kept. With the
     * play-time limit on, counting starts.
     */
    public void onLoginResult(final String result) {
        Log.d("LYSDK", "onLoginResult:" + result);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Server verification blocks, hence the worker thread; a null token means the
                // check failed.
                final UToken token = LYProxy.auth(result);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (token == null) {
                            // Failure is reported as code 5, which reaches the game's
                            // onLoginResult with a null token.
                            onResult(5, "login check failed");
                            return;
                        }
                        // Stored before the listener runs, so the game can call getUToken from
                        // inside onLoginResult(4).
                        tokenData = token;
                        if (listener != null) {
                            listener.onLoginResult(4, token);
                        }
                        // Play-time counting starts only when the static flag equals exactly 1,
                        // and this check runs on every successful login.
                        if (LYRatingSystemConfig.playSecondsLimitFlag == 1) {
                            DurationStatistics.getInstance().startStatisticsTask();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Ends the session: the login is dropped and the game told.
     */
    public void onLogout() {
        // Cleared at once on the caller's thread, before the game's onLogout runs, so getUToken
        // already returns null there.
        tokenData = null;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
    }

    public void onExit(final int code) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The exit code is passed through unchanged.
                    listener.onExit(code);
                }
            }
        });
    }

    public LYInitListener getListener() {
        return listener;
    }

    /**
     * The game Activity is created: besides the channel's callback, starts what runs once the game is up: the
     * anti-addiction config, the activation report of a first install and the debug panel.
     */
    public void onCreate() {
        if (activityCallback != null) {
            activityCallback.onCreate();
        }
        // Rating setup runs on every onCreate, not only the first.
        LYRatingSystemConfig.getInstance().initSDK();
        // The activation report task is built and its event saved only while the stored
        // first-start value reads false.
        if (!ActivationReportTool.getBooleanValueFromXML(context, ActivationReportTool.ACTIVATIONREPORT,
                ActivationReportTool.FIRST_START_APP)) {
            ActivationReportTool tool = ActivationReportTool.getInstance(context);
            tool.createReportTask(mainThreadHandler);
            tool.saveReportEvent();
        }
        DebugTools.getInstance().showDebugView(context);
    }

    /**
     * This and the following Activity forwarders do nothing when setActivityCallback was never
     * called.
     */
    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onNewIntent(Intent newIntent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(newIntent);
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) {
            activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
