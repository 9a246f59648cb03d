package com.ly.sdk.eventlog;

import android.content.Context;

import com.ly.sdk.protocol.LYProtocolDialog;
import com.tormerel.jtlyanalyticsV2.Point;
import com.tormerel.jtlyanalyticsV2.plugin.ThinkingAnalytics;

import java.util.HashMap;

/**
 * SDK events sent to ThinkingAnalytics once AnalyticsUtil has initialised Point.
 */
public class LYSDKEventV2 {

	/** When true no SDK event is initialised or sent. */
	public static boolean closeLYSDKEvent = false;
	/** Set by AnalyticsUtil after Point.init. */
	public static boolean init = false;

	/**
	 * ThinkingAnalytics tracks "activate" as a first event, once per install.
	 */
	public static void sdkEventActivate() {
		doEvent(Point.getContext(), "activate", new HashMap<String, Object>());
	}

	public static void initiatedCheckout(Context context, int price, String currency, String vip, String roleLevel, String rolePower, String gameOrderId, String extra, String orderId, String productId) {
		doEvent(context, "sdk_initiated_checkout", getPayMap(price, currency, vip, roleLevel, rolePower, gameOrderId, extra, orderId, productId));
	}

	public static void sdkInitiatedSuccess(Context context, int price, String currency, String vip, String roleLevel, String rolePower, String gameOrderId, String extra, String orderId, String productId) {
		doEvent(context, "sdk_initiated_success", getPayMap(price, currency, vip, roleLevel, rolePower, gameOrderId, extra, orderId, productId));
	}

	/**
	 * charging_money carries the raw price in fen; ThinkingAnalytics divides it by 100.
	 */
	private static HashMap<String, Object> getPayMap(int price, String currency, String vip, String roleLevel, String rolePower, String gameOrderId, String extra, String orderId, String productId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("charging_money", price);
		map.put("currency", currency);
		map.put("vip", vip);
		map.put("role_level", roleLevel);
		map.put("role_power", rolePower);
		map.put("game_order_id", gameOrderId);
		map.put("extra", extra);
		map.put("order_id", orderId);
		map.put("product_id", productId);
		return map;
	}

	static void doEvent(Context context, String eventName, HashMap<String, Object> map) {
		// The third-party analytics start only once the privacy protocol is agreed.
		if (closeLYSDKEvent || !init || !LYProtocolDialog.getIsProtocol(context)) {
			return;
		}
		ThinkingAnalytics.getInstance().doCustomizeEvent(context, eventName, map);
	}
}
