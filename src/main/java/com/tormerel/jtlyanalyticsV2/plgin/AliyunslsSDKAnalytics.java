/*
 * Wraps the Aliyun SLS Android SDK as a singleton analytics plugin. init reads endpoint, project
 * and instance settings from an assets properties file and fetches temporary keys off the main
 * thread through a token proxy. It then initializes the SDK on the main thread with crash
 * reporting, block detection and network diagnosis. reportCustomLog turns an event into a JSON
 * payload and hands it to CrashReporter, or caches it until initialization finishes and the cache
 * is flushed. A credentials callback refreshes the keys through the same proxy when a send is
 * rejected as unauthorized or invalid. setAliyunTokenProxy has to be called before init, or the
 * keys come out empty.
 */
package com.tormerel.jtlyanalyticsV2.plgin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.crashreporter.CrashReporter;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunslsSDKAnalytics {

    private static final String ALIYUNSLS = "ALIYUNSLS_ENABLE_CONFIG";

    /**
     * Any object with a public no-argument getToken method, called by reflection; its result must
     * be JSON text with accessKeyId, accessKeySecret and token keys.
     */
    private Object aliyunSLSTokenProxy;

    private boolean isInit = false;
    private String endpoint;
    private String instanceId;
    private String project;
    private String secretKey;

    /**
     * retry is true while a credential refresh is in flight; retryTimes counts refreshes since the
     * last successful send.
     */
    private volatile boolean retry = false;
    /**
     * Set on the main thread once the SDK is initialized and the cache flushed; until then
     * reportCustomLog queues entries in reportCache.
     */
    private boolean initsuccess = false;
    private volatile int retryTimes = 0;
    /**
     * Overwritten from each reportCustomLog map, so they hold the values of the latest event, or
     * null when that event lacked them.
     */
    private String uuid = "";
    private String userId = "";
    private String applicationId = "";
    private JSONObject SLSParams = new JSONObject();
    private ArrayList<String> reportCache = new ArrayList<>();

    public void setAliyunTokenProxy(Object proxy){
        this.aliyunSLSTokenProxy = proxy;
    }

    /**
     * Falls back to the text {} when no proxy is set or the reflective call fails; that parses to
     * an empty object, so every key read from it yields an empty string.
     */
    private String getToken(){
        if(aliyunSLSTokenProxy!=null){
            try {
                Method method = aliyunSLSTokenProxy.getClass().getMethod("getToken");
                method.setAccessible(true);
                return String.valueOf(method.invoke(aliyunSLSTokenProxy));
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return "{}";
    }

    private JSONObject getSLSParams() {
        String slsToken = getToken();
        JSONObject jsonObject = new JSONObject();
        try {
            // Text that is not a JSON object, such as null from a proxy returning null, throws
            // here and leaves the empty object created above.
            jsonObject = new JSONObject(slsToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    private String getaccessKeyId(JSONObject  jsonObject) {
        return jsonObject.optString("accessKeyId");
    }

    private String getaccessKeySecret(JSONObject jsonObject) {
        return jsonObject.optString("accessKeySecret");
    }

    private String getToken(JSONObject jsonObject) {
        return jsonObject.optString("token");
    }

    Map<String, String> paramsMap = null;
    /**
     * Holder idiom: the instance is created when getInstance first loads this nested class, and
     * the JVM's class initialization makes that happen once.
     */
    private static class Instance {
        static AliyunslsSDKAnalytics INSTANCE = new AliyunslsSDKAnalytics();
    }

    public static AliyunslsSDKAnalytics getInstance() {
        return AliyunslsSDKAnalytics.Instance.INSTANCE;
    }

    private AliyunslsSDKAnalytics() {

    }

    public String getAnalyticsPluginName() {
        return "AliyunslsSDKAnalytics";
    }

    public boolean isTurnedOn(Context context) {
        return true;
    }

    public boolean isEnable(Context context) {
        // Logs the stack frame at index 3 next to both checks; since isTurnedOn always returns
        // true, the result rests on isSupport alone.
        Log.i("egmc", Thread.currentThread().getStackTrace()[3] +"===>AliyunslsSDKAnalytics "
                + " isSupport = " + isSupport()
                + "  isTurnedOn = " + isTurnedOn(context));
        return isSupport() && isTurnedOn(context);
    }

    public boolean isSupport() {//jar包是否存在，如果不存在，则不执行后续逻辑
        return AliyunslsConstants.getClass("com.aliyun.sls.android.core.SLSAndroid") != null;
    }

    private boolean paramsMissing(Context context) {
        // Returns true only when the properties asset can't be read; a readable file with absent
        // keys still returns false and leaves those fields null.
        paramsMap = AliyunslsConstants.getAssetPropConfig(context, "jtly_AliyunSLS.properties");
        if (paramsMap == null) {
            return true;
        }
        instanceId = paramsMap.get("instanceId");
        endpoint = paramsMap.get("endpoint");
        project = paramsMap.get("project");
        secretKey = paramsMap.get("secretKey");
        return false;
    }



    public void init(final Context context) {
        Log.i("egmc", "AliyunslsSDKAnalytics init start");
        // isInit is set after the worker thread is started, not after it finishes, so a second
        // call during the background work returns here. An early return for a disabled plugin or a
        // missing asset leaves isInit false, so a later call tries again.
        if (isInit) {
            Log.i("egmc", "AliyunslsSDKAnalytics" + " inited ");
            return;
        }
        if (!isEnable(context)) {
            return;
        }
        if (paramsMissing(context)) {
            return;
        }
        // The token proxy is called on a new thread, keeping it off the caller's thread; the SDK
        // itself is initialized back on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Credentials credentials = new Credentials();
                credentials.instanceId = instanceId;
                credentials.endpoint = endpoint;
                credentials.project = project;
                SLSParams = getSLSParams();
                Log.i("egmc", "AliyunslsSDKAnalytics Thread 0= ");
                credentials.accessKeyId = getaccessKeyId(SLSParams);
                credentials.accessKeySecret = getaccessKeySecret(SLSParams);
                credentials.securityToken = getToken(SLSParams);
                Log.i("egmc", "AliyunslsSDKAnalytics Thread 1= " + Thread.currentThread().getName());
                // The network diagnosis credentials reuse the same keys and endpoint, and only
                // they receive the secretKey from the asset.
                credentials.networkDiagnosisCredentials = credentials.getNetworkDiagnosisCredentials();
                credentials.networkDiagnosisCredentials.secretKey = secretKey;
                credentials.networkDiagnosisCredentials.endpoint = endpoint;
                credentials.networkDiagnosisCredentials.project = project;
                credentials.networkDiagnosisCredentials.accessKeyId = getaccessKeyId(SLSParams);
                credentials.networkDiagnosisCredentials.accessKeySecret = getaccessKeySecret(SLSParams);
                credentials.networkDiagnosisCredentials.securityToken = getToken(SLSParams);
                Log.i("egmc", "AliyunslsSDKAnalytics Thread 2= " + Thread.currentThread().getName());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("egmc", "AliyunslsSDKAnalytics Thread 3= " + Thread.currentThread().getName());
                        // Order matters on the main thread: the SDK must exist before the callback
                        // is registered and cached logs are sent. initsuccess is set last, so new
                        // events keep queuing until the flush has run.
                        SLSAndroid.initialize(context, credentials, (Configuration configuration) -> {
                            configuration.enableCrashReporter = true;
                            configuration.enableBlockDetection = true;
                            configuration.enableNetworkDiagnosis = true;
                        });
                        registerCredentialsCallback();
                        reportCache();
                        initsuccess = true;
                    }
                });

            }
        }).start();

        Log.i("egmc", "AliyunslsSDKAnalytics init done");
        isInit = true;
    }

    /**
     * Entries have the form type|json, as built in reportCustomLog. list[0] is the type and
     * list[1] is the JSON, split at the first pipe only. Any exception ends the loop before
     * clear(), so the entries stay cached.
     */
    private void reportCache() {
        Log.i("egmc", "reportCache = " + reportCache.size());
        try {
            for (String item : reportCache) {
                String[] list = item.split("\\|", 2);
                CrashReporter.reportCustomLog(list[0], list[1]);
                Log.i("egmc", "reportCache cache " + list[0]);
                Log.i("egmc", "reportCache done");
            }
            reportCache.clear();
        } catch (Exception e) {
            Log.i("egmc", "Exception = " + e.getMessage());
        }
    }

    private void registerCredentialsCallback() {
        Log.i("egmc", "registerCredentialsCallback start");
        // The callback fires for each send result: an unauthorized or invalid-parameter result
        // starts a key refresh, and LOG_PRODUCER_OK resets the retry counter.
        SLSAndroid.registerCredentialsCallback(new com.aliyun.sls.android.core.sender.Sender.Callback() {
            @Override
            public void onCall(String s, LogProducerResult logProducerResult) {
                Log.i("egmc", "AliyunslsSDKAnalytics" + " registerCredentialsCallback  onCall  s = " + s);
                Log.i("egmc", "AliyunslsSDKAnalytics" + " registerCredentialsCallback  onCall  logProducerResult = " + logProducerResult.name());
                if (LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED == logProducerResult || LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID == logProducerResult) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked and set under the instance lock, so concurrent failure
                            // callbacks start at most one refresh. The limit lets a retryTimes of
                            // 0 through 15 pass, so up to 16 refreshes run before a success resets
                            // the count.
                            synchronized (AliyunslsSDKAnalytics.this) {
                                if (retry) {
                                    Log.i("egmc", "AliyunslsSDKAnalytics" + " registerCredentialsCallback retry,skip");
                                    return;
                                }
                                if (retryTimes > 15) {
                                    Log.i("egmc", "AliyunslsSDKAnalytics" + " registerCredentialsCallback retryTimes over 15,skip");
                                    return;
                                }
                                retry = true;
                                retryTimes = retryTimes + 1;
                            }
                            // The refreshed credentials carry only the three key fields;
                            // setCredentials is posted to the main thread, where retry is cleared
                            // just before it runs.
                            final Credentials credentials = new Credentials();
                            SLSParams = getSLSParams();
                            credentials.accessKeyId = getaccessKeyId(SLSParams);
                            credentials.accessKeySecret = getaccessKeySecret(SLSParams);
                            credentials.securityToken = getToken(SLSParams);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    retry = false;
                                    Log.i("egmc", "AliyunslsSDKAnalytics Thread5 = " + Thread.currentThread().getName());
                                    com.aliyun.sls.android.core.SLSAndroid.setCredentials(credentials);
                                }
                            });
                        }
                    }).start();
                }
                if (LogProducerResult.LOG_PRODUCER_OK == logProducerResult) {
                    Log.i("egmc", "AliyunslsSDKAnalytics registerCredentialsCallback LOG_PRODUCER_OK ,reset retryTimes");
                    retryTimes = 0;
                }
            }
        });
        Log.i("egmc", "registerCredentialsCallback done");
    }

    public void doCustomizeEvent(Context context, String type, HashMap<String, Object> hashMap) {


    }

    public void reportCustomLog(Context context, String type, String module, String action, String source, HashMap<String, Object> hashMap) {
        Log.i("egmc", "reportCustomLog = { type = " + type +
                " module = " + module + " action = " + action + " source = " + source + " }");
        if (!isEnable(context)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();

        // The three identity keys are read and removed from the caller's map, so the map is
        // changed after the call; their values must be Strings or null, or the cast throws
        // ClassCastException. A null map throws NullPointerException, and the remaining entries go
        // under values.
        uuid = (String) hashMap.get("uuid");
        hashMap.remove("uuid");
        userId = (String) hashMap.get("userId");
        hashMap.remove("userId");
        applicationId = (String) hashMap.get("applicationId");
        hashMap.remove("applicationId");
        // For action login, a map holding uuid u1 and level 3 with no other ids, the payload holds
        // action login, uuid u1, source and module if non-empty, security with is_simulator false,
        // and values with level 3; user_id and application_id are left out.
        addvalueNoNull(jsonObject, "action", action);
        addvalueNoNull(jsonObject, "uuid", uuid);
        addvalueNoNull(jsonObject, "user_id", userId);
        addvalueNoNull(jsonObject, "application_id", applicationId);
        addvalueNoNull(jsonObject, "source", source);
        addvalueNoNull(jsonObject, "module", module);
        addJsonObjectNoNull(jsonObject, "security", getsecurity(context));
        addJsonObjectNoNull(jsonObject, "values", getValueByHashMap(hashMap));
        Log.i("egmc", "reportCustomLog built " + action);
        if (initsuccess) {
            CrashReporter.reportCustomLog(type, jsonObject.toString());
            Log.i("egmc", "reportCustomLog done");
        } else {
            // Entries are kept in call order, and reportCache sends them in that order once
            // initialization completes.
            reportCache.add(type + "|" + jsonObject.toString());
            Log.i("egmc", "add to reportCache done");
        }

    }

    private JSONObject getValueByHashMap(HashMap<String, Object> param) {

        JSONObject jsonObject = new JSONObject();
        try {
        // A JSONException on any entry discards the whole object, so values is omitted rather than
        // partly filled.
        for (Map.Entry<String, Object> item : param.entrySet()) {
                jsonObject.put(item.getKey(), item.getValue());
            }
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    private JSONObject getsecurity(Context context) {

        JSONObject jsonObject = new JSONObject();

        try {
            // is_simulator is written as the constant false regardless of device, and the null
            // return is reached only if put throws.
            jsonObject.put("is_simulator", false);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    private void addvalueNoNull(JSONObject jsonObject, String key, String value) {
        try {
            // TextUtils.isEmpty treats null and the empty string alike, so both are left out of
            // the payload and only logged.
            if (!TextUtils.isEmpty(value)) {
                jsonObject.put(key, value);
            } else {
                Log.i("egmc", "AliyunslsSDKAnalytics" + " value is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //add一个map对象字符串，只有在value不为null的时候才添加
    private void addJsonObjectNoNull(JSONObject jsonObject, String key, JSONObject value) {
        if (value == null) {
            Log.i("egmc", "value is null");
            return;
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
