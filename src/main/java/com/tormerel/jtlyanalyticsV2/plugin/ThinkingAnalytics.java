/*
 * Sends events to the ThinkingData SDK through a single lazily created plugin instance. init must
 * run first: it checks that the plugin is enabled, reads the app id and server URL from meta-data,
 * creates the shared SDK handle, logs out, and sets the identity to the local UUID.
 * doCustomizeEvent copies each event's map and adds extras for certain event names (login,
 * retained days, money divided by 100). It then tracks the event and afterwards clears account or
 * role values in SDKInfoCache on role switches and logouts. doPropertiesEvent sends user-property
 * updates; the other callbacks do nothing.
 */
package com.tormerel.jtlyanalyticsV2.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.tormerel.jtlyanalyticsV2.PropertiesType;
import com.tormerel.jtlyanalyticsV2.plgin.AliyunslsConstants;
import com.tormerel.jtlyanalyticsV2.utils.Log;
import com.tormerel.jtlyanalyticsV2.utils.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * thinkinganalytics 统计接口，在这里实现
 */
public class ThinkingAnalytics extends AbsAnalytics {

    private static final String THINKING_APP_ID_KEY = "TA_APP_ID";
    private static final String THINKING_SERVER_URL_KEY = "TA_SERVER_URL";
    /**
     * Both values are filled from manifest meta-data by paramsMissing(Context) during init.
     */
    private static String THINKING_DEV_APPID;
    public static String THINKING_SERVER_URL;

    private static final String THINKINGANALYTICS = "THINKINGANALYTICS_ENABLE_CONFIG";
    /**
     * Static SDK handle. It stays null until init gets past its checks, and both tracking methods
     * return early while it is null.
     */
    private static ThinkingAnalyticsSDK thinkingAnalyticsSDK;

    private ThinkingAnalytics() {
    }

    @Override
    public boolean isSupport() {
        // A null result from the class lookup by name counts as unsupported.
        return null != AliyunslsConstants.getClass("cn.thinkingdata.android.ThinkingAnalyticsSDK");
    }

    @Override
    public boolean isTurnedOn(Context context) {
        // Only a meta-data value equal to "true", in any case, turns the plugin on.
        return getConfigParamsEnable(context, THINKINGANALYTICS);
    }

    @Override
    public String getAnalyticsPluginName() {
        return "ThinkingAnalytics";
    }

    @Override
    protected String getSimpleName() {
        return getAnalyticsPluginName();
    }

    /**
     * Reloads both static settings from meta-data on each call. It reports true if either one is
     * null or empty, which makes init stop before creating the SDK handle.
     */
    private boolean paramsMissing(Context context) {
        THINKING_DEV_APPID = getParams(context, THINKING_APP_ID_KEY);
        THINKING_SERVER_URL = getParams(context, THINKING_SERVER_URL_KEY);
        return TextUtils.isEmpty(THINKING_DEV_APPID) || TextUtils.isEmpty(THINKING_SERVER_URL);
    }


    /**
     * Holder class: INSTANCE is created when getInstance first touches ThinkInstance, so the
     * plugin is built lazily and only once.
     */
    private static class ThinkInstance {
        static final ThinkingAnalytics INSTANCE = new ThinkingAnalytics();
    }

    public static ThinkingAnalytics getInstance() {
        return ThinkInstance.INSTANCE;
    }

    @Override
    public void init(Context context) {
        if (!isEnable(context)) return;
        if (paramsMissing(context)) return;
        String TA_CONFIG_NAME = context.getPackageName();
        // 初始化参数
        TDConfig config = TDConfig.getInstance(context, THINKING_DEV_APPID, THINKING_SERVER_URL, TA_CONFIG_NAME);
        thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(config);
        // 注意：以下步骤非常重要，一定要重置account_id，保证先退出登录
        thinkingAnalyticsSDK.logout();//必须的，回退到初始状态
        // The local UUID is SDKInfoCache's persisted value, so once stored the same identity is
        // used across launches. If nothing is stored and no proxy is set, it is "".
        thinkingAnalyticsSDK.identify(SDKInfoCache.getInstance().getLocalUUID(context));

    }

    @Override
    public void doCustomizeEvent(Context context, String eventName, HashMap<String, Object> hashMap) {

        // Only "activate", in any case, is sent as a first event with the local UUID as its check
        // id; every other name is tracked normally.
        if (eventName.equalsIgnoreCase("activate")) {
            String firstCheckId = SDKInfoCache.getInstance().getLocalUUID(context);
            this.doCustomizeEvent(context, eventName, true, firstCheckId, hashMap);
        } else {
            this.doCustomizeEvent(context, eventName, false, null, hashMap);
        }

    }

    public void doCustomizeEvent(Context context, String eventName, boolean isfirstEvent, String firstCheckId, HashMap<String, Object> hashMap) {
        // Copies the caller's map so the extras added below never change it.
        HashMap<String, Object> thinkdatapoint = new HashMap<String, Object>(hashMap);
        Logger.d("ThinkingData doCustomizeEvent eventName = " + eventName.toString() + " hashMap = " + thinkdatapoint);
        Logger.d("ThinkingData doCustomizeEvent" + !isEnable(context));
        // Without its app id or server URL init stops early and leaves no SDK to track with.
        if (!isEnable(context) || null == thinkingAnalyticsSDK) return;
        ThinkingData thinkingData = new ThinkingData();

        if (eventName.equals("enter_game")) {
            Logger.d("thinkingAnalyticsSDK login");
        // role_id has no computed default in SDKInfoCache, so the login id is null unless
        // addDataToCache stored it.
        thinkingAnalyticsSDK.login(SDKInfoCache.getInstance().getValueByCache(context, "role_id"));//必填
        }
        else if(eventName.equals("sdk_login"))
        {
        	Logger.d("thinkingAnalyticsSDK sdk_login");
        	// Clears the cached account fields so later lookups fetch them again from the proxy.
        	resetLoginData();
        }
        else if(eventName.equals("open_game"))
        {
            // The first open_game stores today's local midnight as the activation day; later opens
            // reuse that stored value.
            long time = getActiveTimestamp(context);
            if (0 == time) {
                setActiveTimestamp(context);
            }

            long activeTime = getActiveTimestamp(context);
            // 0 is the "never stored" default, so the event is dropped rather than given a wrong
            // day count.
            if (activeTime == 0)
                return;

            // Today's local midnight, built the same way as in setActiveTimestamp so that both
            // ends of the difference are midnights.
            Calendar calendar = Calendar.getInstance( TimeZone.getDefault() );
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long currentTime  = calendar.getTimeInMillis();
            long timeS = currentTime - activeTime;

            Log.i("Point", " eventName ==  activeTime: " + activeTime + " ,currentTime :" + currentTime + " , timeS: " + timeS);

            // This counts whole days between the activation midnight and today's midnight. For
            // example, activation on the 1st and an open on the 3rd give 172800000 / 86400000 = 2.
            // An open on the same day gives 0. Rounding keeps a daylight-saving hour from losing a day.
            thinkdatapoint.put("retained_day", (int) Math.round(timeS / (86400000.0/*24 * 60 * 60 * 1000*/)));
        }
        else if(eventName.equals("sdk_initiated_checkout")
        		|| eventName.equals("sdk_initiated_success")) {
        	// Replaces charging_money with handleMoney's result, for example 648 becomes 6.48; a
        	// map without the key gets 0.0.
        	thinkdatapoint.put("charging_money", handleMoney(thinkdatapoint));
        }

        //json添加数据
        JSONObject jsonObject = thinkingData.buildJson();
        Logger.d("ThinkingData hashMap = " + thinkdatapoint.toString());
        try {
            for (String key : thinkdatapoint.keySet()) {
                jsonObject.put(key, thinkdatapoint.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d("ThinkingData = " + jsonObject.toString());
        if (isfirstEvent) {
            TDFirstEvent firstEvent = new TDFirstEvent(eventName, jsonObject);
            // With an empty id the check id is left unset on the event.
            if (!TextUtils.isEmpty(firstCheckId))
                firstEvent.setFirstCheckId(firstCheckId);
            thinkingAnalyticsSDK.track(firstEvent);
        } else {
            thinkingAnalyticsSDK.track(eventName, jsonObject);
        }

        // These clean-ups run after tracking, so the event is sent before any values are cleared.
        // switch_roles logs out of the SDK and clears only role fields; sdk_account_logout clears
        // both account and role fields but does not log out.
        if (eventName.equals("switch_roles")) {//切换角色，退出当前账号的时候执行该方法
        	Logger.d("thinkingAnalyticsSDK switch_roles");
            thinkingAnalyticsSDK.logout();
            clearCacheRoleData();
        }
        else if(eventName.equals("sdk_account_logout"))
        {
        	//选角界面退出登录也会清空
        	clearCacheWhenSwitchRole();
        }

    }
    
    /**
     * Clears the four account keys only; the role keys are kept.
     */
    private void resetLoginData() {
    	SDKInfoCache.clearValue("account_id");
        SDKInfoCache.clearValue("account_num");
        SDKInfoCache.clearValue("channel_account_id");
        SDKInfoCache.clearValue("phone");
    }
    
    /**
     * 选角界面退出登录会清除账号信息和角色信息
     */
    private void clearCacheWhenSwitchRole() {
        SDKInfoCache.clearValue("account_id");
        SDKInfoCache.clearValue("account_num");
        SDKInfoCache.clearValue("channel_account_id");
        SDKInfoCache.clearValue("phone");
        SDKInfoCache.clearValue("server_id");
        SDKInfoCache.clearValue("role_id");
        SDKInfoCache.clearValue("role_name");
    }

    /**
     * 清楚角色值
     */
    private void clearCacheRoleData() {//切换角色时调用
        SDKInfoCache.clearValue("server_id");
        SDKInfoCache.clearValue("role_id");
        SDKInfoCache.clearValue("role_name");
    }

    /**
     * This callback and the registration, order, payment, role and lifecycle hooks below do
     * nothing for this plugin; its events go through doCustomizeEvent.
     */
    @Override
    public void loginPoint(Context context, String userId) {
    }

    @Override
    public void registPoint(Context context, String type) {

    }

    @Override
    public void preOrder(Context context, HashMap<String, Object> hashMap) {

    }

    @Override
    public void payPoint(Context context, HashMap<String, Object> hashMap) {
    }

    @Override
    public void doPointRole(Context context, String type, HashMap<String, Object> role) {
    }


    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onResume(Activity context) {

    }

    /**
     * Needs the same init as event tracking. Each value is sent as text through concatenation, so
     * 5 arrives as "5" and null as "null". An action type outside the three cases sends nothing.
     */
    public void doPropertiesEvent(Context context, PropertiesType actiontype, HashMap<String, Object> jsdata) {
        if (!isEnable(context) || null == thinkingAnalyticsSDK) return;
        ThinkingData thinkingData = new ThinkingData();

        JSONObject jsonObject = thinkingData.buildJson();
        try {
            for (String key : jsdata.keySet()) {
                jsonObject.put(key, "" + jsdata.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (actiontype) {
            case user_add:
                thinkingAnalyticsSDK.user_add(jsonObject);

                break;
            case user_set:
                thinkingAnalyticsSDK.user_set(jsonObject);

                break;
            case user_setOnce:
                thinkingAnalyticsSDK.user_setOnce(jsonObject);

                break;
        }
    }

    /**
     * Stores today's local midnight, not the current time, in the "ADID" preferences under
     * "Timestamp", replacing any earlier value. The open_game branch calls it only when no value
     * is stored yet.
     */
    public void setActiveTimestamp(Context context) {
        Calendar calendar = Calendar.getInstance( TimeZone.getDefault() );
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long currentTime  = calendar.getTimeInMillis();
        Log.i("Point", " eventName ==  setActiveTimestamp: " + currentTime);
        context.getSharedPreferences("ADID", Context.MODE_PRIVATE).edit()
                .putLong("Timestamp", currentTime).apply();
    }

    public long getActiveTimestamp(Context context) {
        // 0 means no activation day has been stored.
        return context.getSharedPreferences("ADID", Context.MODE_PRIVATE).getLong("Timestamp", 0);
    }
    
    /**
     * Reads charging_money as a whole number of hundredths and divides it by 100, for example
     * "1999" gives 19.99. A missing or null value gives 0. Text that is not an integer, such as
     * "19.99", makes parseInt throw NumberFormatException.
     */
    public double handleMoney(HashMap hashMap) {
    	double charging_money = 0;
    	if(hashMap.containsKey("charging_money")) {
    		Object obj = hashMap.get("charging_money");
    		if(obj == null) {
    			return charging_money;
    		}
    		
    		String strMoney = String.valueOf(obj);
    		int money = Integer.parseInt(strMoney);
    		charging_money = (double) money/(double)100;
    	}
    	return charging_money;
    }
}
