package com.ly.sdk;

import android.text.TextUtils;

import java.util.Map;

/**
 * The SDK parameters of this package, read from assets/ly_developer_config.properties.
 */
public class SDKParams {

    private final Map<String, String> configs;

    public SDKParams(Map<String, String> configs) {
        this.configs = configs;
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return configs == null ? null : configs.get(key);
    }

    /**
     * Only "true", in any letter case, is true.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    /**
     * 0 when the key is absent or not a number.
     */
    public int getInt(String key) {
        String value = getString(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
