package com.ly.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application proxy of a channel: LYSDK hands the application lifecycle on to it.
 */
public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();
}
