// Stand-in for the ThinkingData Android SDK: each event or user-property call is POSTed as one JSON
// object to <server URL>/sync on a background thread; failures are logged, never thrown.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<TDConfig, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ta-sender");
        t.setDaemon(true);
        return t;
    });

    private final TDConfig config;
    private volatile String distinctId;
    private volatile String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config, sdk);
        }
        return sdk;
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        this.accountId = null;
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public void track(String eventName, JSONObject properties) {
        send("track", eventName, null, properties);
    }

    public void track(TDFirstEvent event) {
        // Without a set id this falls back to the distinct id; the real SDK checks first events
        // against the device id by default.
        String checkId = event.firstCheckId != null ? event.firstCheckId : distinctId;
        String key = event.eventName + "|" + checkId;
        // Whether a first event was already sent is remembered per install in SharedPreferences;
        // in the real SDK the server decides this from the first-check id.
        SharedPreferences sp = config.context.getSharedPreferences("ta_first_events_" + config.name, Context.MODE_PRIVATE);
        synchronized (this) {
            if (sp.getBoolean(key, false)) {
                Log.i(TAG, "first event already sent: " + key);
                return;
            }
            sp.edit().putBoolean(key, true).apply();
        }
        send("track_first", event.eventName, checkId, event.properties);
    }

    public void user_add(JSONObject properties) {
        send("user_add", null, null, properties);
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, null, properties);
    }

    private void send(String type, String eventName, String firstCheckId, JSONObject properties) {
        final String body;
        try {
            // No #time or preset device properties are added here, while the real SDK stamps each
            // event with them.
            JSONObject json = new JSONObject();
            json.put("#type", type);
            json.putOpt("#event_name", eventName);
            json.putOpt("#distinct_id", distinctId);
            json.putOpt("#account_id", accountId);
            json.putOpt("#first_check_id", firstCheckId);
            json.put("properties", properties != null ? properties : new JSONObject());
            json.put("#app_id", config.appId);
            body = json.toString();
        } catch (JSONException e) {
            Log.e(TAG, "build event failed: " + type, e);
            return;
        }
        final String url = config.serverUrl + "/sync";
        sender.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK)
                    Log.w(TAG, "send " + type + " answered HTTP " + code);
            } catch (Exception e) {
                Log.e(TAG, "send " + type + " failed", e);
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
        });
    }
}
