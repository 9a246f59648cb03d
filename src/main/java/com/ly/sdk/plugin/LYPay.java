/*
 * Sends game payment requests to the channel pay plugin. pay() enriches PayParams with plugin
 * extra info, device ID and package name. startOrderTask then either pays directly or runs
 * GetOrderTask. That task fetches an order ID from the server in the background and, back on the
 * UI thread, either hands the filled params to the plugin or reports failure with code 11 through
 * LYSDK.onResult. init() must run first, and each pay call starts its own task.
 */
package com.ly.sdk.plugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;

import com.ly.sdk.IOrder;
import com.ly.sdk.IPay;
import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.SDKTools;
import com.ly.sdk.base.PluginFactory;
import com.ly.sdk.eventlog.LYSDKEventV2;
import com.ly.sdk.impl.SimpleDefaultPay;
import com.ly.sdk.log.Log;
import com.ly.sdk.rating.realname.PayTipDialog;
import com.ly.sdk.rating.realname.PayTipRealNameDialog;
import com.ly.sdk.utils.GUtils;
import com.ly.sdk.utils.LYAliyunSLS;
import com.ly.sdk.verify.LYProxy;
import com.ly.sdk.verify.LyResult;
import com.ly.sdk.verify.UOrder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道支付管理
 */
public class LYPay {
	/**
	 * The raw plugin object, kept next to payPlugin so pay() can also test whether the same object
	 * implements IOrder.
	 */
	private Object pluginInstance;
	private IPay payPlugin;

	/** 游戏支付接口 */
	private static LYPay instance = null;

	private LYPay() {
	}

	public static LYPay getInstance() {
		if (instance == null) {
			instance = new LYPay();
		}
		return instance;
	}

	public void init() {
		pluginInstance = PluginFactory.getInstance().initPlugin(IPay.PLUGIN_TYPE);
		// Casting null yields null, so a missing plugin falls through to the default below.
		payPlugin = ((IPay) pluginInstance);
		if (payPlugin == null) {
			payPlugin = new SimpleDefaultPay();
		}
	}

	/**
	 * Returns false before init() instead of asking a plugin.
	 */
	public boolean isSupport(String functionName) {
		if (payPlugin == null) {
			return false;
		}
		return payPlugin.isSupportMethod(functionName);
	}

	public void pay(PayParams data) {
		if ((payPlugin == null) || (data == null)) {
			return;
		}
		// The default plugin gets the params as passed, with no extra info, device data, logging
		// or server order.
		if ((payPlugin instanceof SimpleDefaultPay)) {
			payPlugin.pay(data);
			return;
		}
		try {
			if ((pluginInstance instanceof IOrder)) {
				IOrder iorder = (IOrder) pluginInstance;
				// Each entry of the plugin's map is copied into a JSON object and stored as the
				// sdkExInfo string. A null map leaves sdkExInfo unchanged.
				Map<String, Object> params = iorder.orderExInfo();
				if (params != null) {
					JSONObject json = new JSONObject();
					for (String key : params.keySet()) {
						json.put(key, params.get(key));
					}
					// The coin count is added to the extra info only when the app ID is 67 and the
					// current channel is 2225.
					if ((67 == LYSDK.getInstance().getAppID()) && ((2225 == LYSDK.getInstance().getCurrChannel()))) {
						json.put("coinNum", data.getCoinNum());
					}
					data.setSdkExInfo(json.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Set before the order task so the server order request and the plugin both receive them.
		data.setDeviceId(GUtils.getDeviceID(LYSDK.getInstance().getContext()));
		data.setPackageName(LYSDK.getInstance().getContext().getPackageName());
		Log.d("LYSDK", "****PayParams Print Begin****");
		Log.d("LYSDK", "deviceId=" + data.getDeviceId());
		Log.d("LYSDK", "productId=" + data.getProductId());
		Log.d("LYSDK", "productName=" + data.getProductName());
		Log.d("LYSDK", "productDesc=" + data.getProductDesc());
		Log.d("LYSDK", "price=" + data.getPrice());
		Log.d("LYSDK", "coinNum=" + data.getCoinNum());
		Log.d("LYSDK", "serverId=" + data.getServerId());
		Log.d("LYSDK", "serverName=" + data.getServerName());
		Log.d("LYSDK", "roleId=" + data.getRoleId());
		Log.d("LYSDK", "roleName=" + data.getRoleName());
		Log.d("LYSDK", "roleLevel=" + data.getRoleLevel());
		Log.d("LYSDK", "vip=" + data.getVip());
		Log.d("LYSDK", "orderID=" + data.getOrderID());
		Log.d("LYSDK", "extension=" + data.getExtension());
		Log.d("LYSDK", "****PayParams Print End****");

		startOrderTask(data);
	}

	/**
	 * Records the checkout-success event with the server order ID. It is called only after the
	 * plugin pay call, so the ID is already filled. Exceptions are swallowed so statistics never
	 * interrupt payment.
	 */
	public void pointRecord(PayParams data) {
		try {
			LYSDKEventV2.sdkInitiatedSuccess(LYSDK.getInstance().getContext(), data.getPrice(), "CNY", data.getVip(), data.getRoleLevel() + "", data.getRolePower() + "", data.getGameOrderId(), "", data.getOrderID(), data.getProductId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same event fields as pointRecord but sent before any order exists, so the order ID argument
	 * is empty. It runs on the background thread of GetOrderTask.
	 */
	private void pointRecordPre(PayParams data) {
		try {
			LYSDKEventV2.initiatedCheckout(LYSDK.getInstance().getContext(), data.getPrice(), "CNY", data.getVip(), data.getRoleLevel() + "", data.getRolePower() + "", data.getGameOrderId(), "", "", data.getProductId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only checks the plugin and then returns, with no other effect.
	 */
	public void pay() {
		if (payPlugin == null) {
			return;
		}
	}

	@SuppressLint("NewApi")
	private void startOrderTask(final PayParams data) {
		// When getisUseLBWD() is true, the server order fetch is skipped and the plugin is paid
		// with the params as they stand.
		if (LYSDK.getInstance().getisUseLBWD()) {
			payPlugin.pay(data);
			return;
		}
		GetOrderTask getOrderTask = new GetOrderTask(data);
		// On API 11 and above, the thread-pool executor lets the task run in parallel with other
		// AsyncTasks instead of on the serial default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			getOrderTask.execute(new Void[0]);
		}
	}

	/**
	 * Shows a progress tip, fetches the server order off the UI thread, then branches on the
	 * result state. On state 1 it pays; otherwise it fails or shows a real-name or payment limit
	 * dialog.
	 */
	@SuppressLint("NewApi")
	class GetOrderTask extends AsyncTask<Void, Void, LyResult> {
		private Dialog processTip;
		private PayParams data;

		public GetOrderTask(PayParams data) {
			this.data = data;
			// Stores the latest params in a static field so later logging calls can refer to them.
			LYAliyunSLS.lastPayParams = data;
		}

		protected void onPreExecute() {
			// Created on the UI thread. onPostExecute checks that this tip is still showing before
			// it acts.
			processTip = SDKTools.showProgressTip(LYSDK.getInstance().getContext(), "正在启动支付，请稍后...", SDKTools.WattingDailogType.PAY);
		}

		@Override
		protected LyResult doInBackground(Void... params) {
			Log.d("LYSDK", "begin to get order id from lyserver...");
			LYAliyunSLS.get_order_start(LYSDK.getInstance().getContext(), data);
			pointRecordPre(data);
			return LYProxy.getOrder(data);
		}

		protected void onPostExecute(LyResult result) {
			// only handled while the progress tip is still on screen
			if (processTip.isShowing()) {
				SDKTools.hideProgressTip(processTip);
				// A null result means there was no usable server reply, so the game gets code 11
				// and the plugin is never called.
				if (result == null) {
					LYSDK.getInstance().onResult(11, "sdk pay failed.");
					LYAliyunSLS.get_order_fail(LYSDK.getInstance().getContext(), 11, "result is null");
					return;
				}
				// State 1 means the order was created. optString returns "" for a missing key, so
				// an absent orderID fails the length check below.
				if (result.getState() == 1) {
					try {
						JSONObject jsonData = new JSONObject(result.getData());
						UOrder order = new UOrder(jsonData.optString("orderID"), 
								jsonData.optString("productId"),
								jsonData.optString("extension"));
						
						if ((order == null) || (order.getOrder() == null) || (order.getOrder().length() == 0)) {
							Log.e("LYSDK", "get order from lyserver failed.");
							LYSDK.getInstance().onResult(11, "sdk pay failed.");
							LYAliyunSLS.get_order_fail(LYSDK.getInstance().getContext(), 11, "order == null || order.getOrder() == null  || order.getOrder().length() == 0");
							return;
						}
						// The order ID and extension are written back into the same params object
						// the plugin receives.
						data.setOrderID(order.getOrder());
						data.setExtAppData(order.getExtension());
						String tmp = data.getExtAppData();
						// A non-blank extension is parsed as JSON for payCallbackUrl. A missing
						// key gives "", and invalid JSON is ignored, leaving payCallUrl unset.
						if ((tmp != null) && (!"".equals(tmp.trim()))) {
							try {
								JSONObject jsonObj = new JSONObject(tmp);
								String payCallUrl = jsonObj.optString("payCallbackUrl", "");
								data.setPayCallUrl(payCallUrl);
							} catch (Exception e) {
							}
						}
						LYAliyunSLS.get_order_success(LYSDK.getInstance().getContext(), data);
						// The plugin pays first, then pointRecord reports the event with the
						// server order ID now filled.
						LYPay.this.payPlugin.pay(data);
						LYPay.this.pointRecord(data);
					} catch (Exception e) {
						LYSDK.getInstance().onResult(11, "sdk pay failed.");
						LYAliyunSLS.charge_fail(LYSDK.getInstance().getContext(), 11, e.getMessage());
					}
				} else if (result.getState() != 202 && LYUser.getInstance().isSupport("realNameRegister")) {
					if (result.getState() == 201) {
						PayTipRealNameDialog payTipDialog = new PayTipRealNameDialog(LYSDK.getInstance().getContext(), result.getData(), new PayTipRealNameDialog.CallBackInterface() {
							@Override
							public void call() {
								LYSDK.getInstance().onResult(11, "sdk pay failed.");
								LYAliyunSLS.charge_fail(LYSDK.getInstance().getContext(), 11, "未实名支付限制");
							}
						});
						payTipDialog.show();
					} else {
						LYSDK.getInstance().onResult(11, "sdk pay failed.");
						LYAliyunSLS.charge_fail(LYSDK.getInstance().getContext(), 11, "未实名支付限制");
					}
				} else {
					// Here failure is reported only when the dialog callback fires, not when the
					// dialog appears.
					PayTipDialog payTipDialog = new PayTipDialog(LYSDK.getInstance().getContext(), result.getData(), new PayTipDialog.CallBackInterface() {
						@Override
						public void call() {
							LYSDK.getInstance().onResult(11, "sdk pay failed.");
							LYAliyunSLS.charge_fail(LYSDK.getInstance().getContext(), 11, "未成年支付限制 || 不支持拉起实名页面");
						}
					});
					payTipDialog.show();
				}
			}
		}
	}

}
