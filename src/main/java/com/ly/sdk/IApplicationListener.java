package com.ly.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application proxy of a channel: LYSDK hands the application lifecycle on to it. Low memory and trim are
 * optional for a channel.
 */
public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();

    default void onProxyLowMemory() {
    }

    default void onProxyTrimMemory(int level) {
    }
}
