// Stand-in for the ThinkingData Android SDK: per-name configuration (app id, server URL).
package cn.thinkingdata.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only app id, server URL and name; the real TDConfig also has further settings, such as the
 * mode.
 */
public class TDConfig {
    private static final Map<String, TDConfig> instances = new HashMap<>();

    final Context context;
    final String appId;
    final String serverUrl;
    final String name;

    private TDConfig(Context context, String appId, String serverUrl, String name) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.name = name;
    }

    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl, String name) {
        TDConfig config = instances.get(name);
        if (config == null || !TextUtils.equals(config.appId, appId) || !TextUtils.equals(config.serverUrl, serverUrl)) {
            config = new TDConfig(context, appId, serverUrl, name);
            instances.put(name, config);
        }
        return config;
    }
}
