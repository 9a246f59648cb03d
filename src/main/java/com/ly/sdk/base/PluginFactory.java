package com.ly.sdk.base;

import android.app.Activity;
import android.text.TextUtils;

import com.ly.sdk.LYSDK;
import com.ly.sdk.log.Log;

/**
 * Makes the plugin class that the SDK params name for a plugin type (key LY_PLUGIN_&lt;type&gt;).
 */
public class PluginFactory {

    private static PluginFactory instance;

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * A constructor taking the game Activity is used where the class has one, else the no-argument one.
     * Returns null when no class is named or it cannot be made.
     */
    public Object initPlugin(int type) {
        String name = LYSDK.getInstance().getSDKParams().getString("LY_PLUGIN_" + type);
        if (TextUtils.isEmpty(name)) {
            Log.d("LYSDK", "no plugin of type " + type);
            return null;
        }
        try {
            Class<?> clazz = Class.forName(name);
            try {
                return clazz.getDeclaredConstructor(Activity.class).newInstance(LYSDK.getInstance().getContext());
            } catch (NoSuchMethodException e) {
                return clazz.newInstance();
            }
        } catch (Exception e) {
            Log.e("LYSDK", "plugin " + name + " failed: " + e);
            return null;
        }
    }
}
