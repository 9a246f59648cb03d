package com.ly.sdk.plugin;

import android.text.TextUtils;

import com.tormerel.jtlyanalyticsV2.plugin.SDKInfoCache;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The device ids the identifier service gave (kept in SDKInfoCache), for channels that have none of their own.
 */
public class LYDefaultOaid {

    private static LYDefaultOaid instance;

    private LYDefaultOaid() {
    }

    public static LYDefaultOaid getInstance() {
        if (instance == null) {
            instance = new LYDefaultOaid();
        }
        return instance;
    }

    /**
     * JSON with MSA_OAID, MSA_AAID and MSA_VAID; "" while the service has given no OAID.
     */
    public String getOAIDJsonParams() {
        HashMap<String, String> ids = SDKInfoCache.getInstance().getMSADeviceId();
        if (TextUtils.isEmpty(ids.get(SDKInfoCache.OAID))) {
            return "";
        }
        return new JSONObject(ids).toString();
    }
}
