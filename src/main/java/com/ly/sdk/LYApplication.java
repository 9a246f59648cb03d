/*
 * Application subclass that forwards each process lifecycle callback to the LYSDK singleton after
 * calling the framework's own handler, and at creation also starts the analytics layer and sends a
 * launch record through LYAliyunSLS.
 */
package com.ly.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.ly.sdk.analytics.AnalyticsUtil;
import com.ly.sdk.utils.LYAliyunSLS;

public class LYApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("LYSDK","Application oncreate  start");
        // Analytics is set up before LYSDK's own onAppCreate, and the launch record follows both.
        AnalyticsUtil.initAnalytics(getApplicationContext());
        LYSDK.getInstance().onAppCreate(this);
        LYAliyunSLS.game_launch(getApplicationContext());
        Log.i("LYSDK","Application oncreate  end");
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Android calls attachBaseContext before onCreate, so LYSDK sees the base context before
        // onAppCreate runs.
        LYSDK.getInstance().onAppAttachBaseContext(this,base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LYSDK.getInstance().onAppConfigurationChanged(this,newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on production devices, only in emulated processes.
        LYSDK.getInstance().onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LYSDK.getInstance().onLowMemory();
    }

    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LYSDK.getInstance().onTrimMemory(level);
    }
}
