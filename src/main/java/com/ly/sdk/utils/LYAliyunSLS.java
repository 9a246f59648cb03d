package com.ly.sdk.utils;

import android.content.Context;

import com.bellevel.sdk.util.Request;
import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.log.Log;
import com.ly.sdk.verify.LYProxy;
import com.ly.sdk.verify.UToken;
import com.tormerel.jtlyanalyticsV2.plgin.AliyunslsSDKAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK-side Aliyun SLS reporting: fetches the SLS credentials from the LY server and sends the
 * launch and pay steps as custom logs.
 */
public class LYAliyunSLS {

	/** The pay params of the last order request, used by the failure logs. */
	public static PayParams lastPayParams;

	/**
	 * Returns the server's credentials object as JSON text, or "{}" when the request fails.
	 */
	public static String getAliyunSLSToken(Context context) {
		String appID = "" + LYSDK.getInstance().getAppID();
		String channelID = "" + LYSDK.getInstance().getCurrChannel();
		Map<String, String> params = new HashMap<String, String>();
		params.put("appID", appID);
		params.put("channelID", channelID);
		params.put("sign", EncryptUtils.md5("appID=" + appID + "channelID=" + channelID + LYSDK.getInstance().getAppKey()));
		String result = Request.httpPost(LYProxy.getLYServerUrl() + "/sdk/getAliyunSLSToken", params);
		try {
			JSONObject json = new JSONObject(result);
			if (json.optInt("state") == 1) {
				return json.getJSONObject("data").toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("LYSDK", "getAliyunSLSToken failed: " + result);
		return "{}";
	}

	public static void game_launch(Context context) {
		report(context, "launch", "app", "game_launch", getMap(context, null));
	}

	public static void get_order_start(Context context, PayParams data) {
		report(context, "pay", "pay", "get_order_start", getMap(context, data));
	}

	public static void get_order_fail(Context context, int code, String msg) {
		report(context, "pay", "pay", "get_order_fail", getErrorMap(context, code, msg));
	}

	public static void get_order_success(Context context, PayParams data) {
		report(context, "pay", "pay", "get_order_success", getMap(context, data));
	}

	public static void charge_fail(Context context, int code, String msg) {
		report(context, "pay", "pay", "charge_fail", getErrorMap(context, code, msg));
	}

	private static void report(Context context, String type, String module, String action, HashMap<String, Object> map) {
		AliyunslsSDKAnalytics.getInstance().reportCustomLog(context, type, module, action, "LYSDK", map);
	}

	private static HashMap<String, Object> getErrorMap(Context context, int code, String msg) {
		HashMap<String, Object> map = getMap(context, lastPayParams);
		map.put("error_code", code);
		map.put("error_desc", msg);
		return map;
	}

	/**
	 * uuid, userId and applicationId are taken out of the map by reportCustomLog as top-level
	 * fields; they must be Strings.
	 */
	private static HashMap<String, Object> getMap(Context context, PayParams data) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", Installation.id(context));
		UToken token = LYSDK.getInstance().getUToken();
		map.put("userId", token == null ? "" : "" + token.getUserID());
		map.put("applicationId", context.getPackageName());
		if (data != null) {
			map.put("order_id", data.getOrderID());
			map.put("product_id", data.getProductId());
			map.put("price", data.getPrice());
		}
		return map;
	}
}
