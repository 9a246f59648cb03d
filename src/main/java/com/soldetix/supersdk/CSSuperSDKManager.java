/*
 * Connects the LYSDK facade to the Xiaomi game-center SDK through one shared singleton. init
 * reports success, records user agreement, reads the fixed-pay flag and registers an activity
 * callback. login, pay and exit then call the Xiaomi platform and turn its asynchronous callback
 * codes into LYSDK results. pay picks its mode from state that init sets, so init must run first.
 */
package com.soldetix.supersdk;

import android.app.Activity;
import android.util.Log;

import com.ly.sdk.ActivityCallbackAdapter;
import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.SDKParams;
import com.ly.sdk.SDKTools;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

public class CSSuperSDKManager {
	private static CSSuperSDKManager instance = null;
	private ActivityCallbackAdapter activityAdapter = null;
	/**
	 * Stays false until init reads the SDK params, so a pay call made before init takes the
	 * amount-based branch.
	 */
	private boolean fixedPay = false;

	/**
	 * Synchronized lazy creation, so callers on any thread share one instance and its fixedPay
	 * state.
	 */
	public static synchronized CSSuperSDKManager getInstance() {
		if (instance == null)
			instance = new CSSuperSDKManager();
		return instance;
	}

	private void parseSDKParams(SDKParams params) {
		this.fixedPay = params.getBoolean("CHANNLE_FIXEDPAY");
	}

	/**
	 * Fills a Xiaomi buy request in one of two ways: by product code in fixed-pay mode, or by
	 * amount otherwise. Each early return reports code 11 and never reaches the Xiaomi call.
	 */
	public void pay(PayParams data) {
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setCpOrderId(data.getOrderID());
		miBuyInfo.setCpUserInfo(data.getExtension());
		if (this.fixedPay) {
			Log.e("LYSDK", "fixedPay is true");
			String tmp = data.getAppData();
			// Fixed-pay mode needs appData holding JSON; a blank or whitespace-only string fails
			// here.
			if (tmp == null || "".equals(tmp.trim())) {
				LYSDK.getInstance().onResult(
						11,
						"支付失败");
				return;
			}
			String propId;
			try {
				JSONObject jsonObj = new JSONObject(tmp);
				// optString returns an empty string for a missing key, so the empty check below
				// catches JSON without productId.
				propId = jsonObj.optString("productId");
				data.setPropId(propId);
			} catch (Exception e) {
				LYSDK.getInstance().onResult(
						11,
						"支付失败");
				return;
			}
			if (propId == null || propId.equals("")) {
				Log.e("LYSDK",
						"pay failed. fixed pay mode. but can not find the good info.");
				LYSDK.getInstance().onResult(
						11,
						"支付失败");
				return;
			}
			Log.d("LYSDK", "pay product id:" + data.getProductId()
					+ "; xiaomi product id:" + data.getPropId());
			miBuyInfo.setProductCode(data.getPropId());
			// A buy number of zero or less falls back to one item.
			miBuyInfo.setCount(data.getBuyNum() > 0 ? data.getBuyNum() : 1);
		} else {
			// Integer division by 100 drops the remainder, e.g. a price of 650 gives an amount of
			// 6.
			miBuyInfo.setAmount(data.getPrice() / 100);
		}
		Log.e("LYSDK", "data.getOrderID():" + data.getOrderID()
				+ ",data.getPrice():" + data.getPrice()
				+ ",data.getRoleName():" + data.getRoleName()
				+ ",data.getRoleId():" + data.getRoleId()
				+ ",data.getServerName():" + data.getServerName()
				+ ",data.getRoleLevel():" + data.getRoleLevel());
		try {
			// The result arrives later through finishPayProcess; the catch only covers exceptions
			// thrown while starting the call.
			MiCommplatform.getInstance().miUniPay(
					LYSDK.getInstance().getContext(), miBuyInfo,
					new OnPayProcessListener() {

						@Override
						public void finishPayProcess(int code) {
							Log.e("LYSDK", "finishPayProcess:code=" + code);
							// Every Xiaomi code except success (code 10) and cancel (code 33)
							// reports code 11, with different messages. Code -18006 gets its own
							// message.
							switch (code) {
							case 0:
								LYSDK.getInstance().onResult(
										10,
										"pay success");
								break;

							case -18004:
								LYSDK.getInstance().onResult(
										33,
										"pay cancel");
								break;
							case -18006:
								LYSDK.getInstance().onResult(
										11,
										"正在支付");
								break;
							case -18003:
							default:
								LYSDK.getInstance().onResult(
										11,
										"pay fail");
								break;
							}
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
			LYSDK.getInstance().onResult(
					11,
					"pay fail");
		}
	}

	public void login() {

		Log.e("LYSDK", "login method exe--");

		// Fails fast with code 5 when there is no network, without calling Xiaomi.
		if (!SDKTools.isNetworkAvailable(LYSDK.getInstance().getContext())) {
			Log.e("LYSDK", "The network now is unavailable--");
			LYSDK.getInstance().onResult(
					5,
					"The network now is unavailable");
			return;
		}
		try {
			MiCommplatform.getInstance().miLogin(
					LYSDK.getInstance().getContext(),
					new OnLoginProcessListener() {

						@Override
						public void finishLoginProcess(int code,
								MiAccountInfo account) {
							Log.e("LYSDK", "login code:" + code);
							switch (code) {
							case 0:
								// On success, uid and sessionId become the sid and token fields of
								// the JSON passed to onLoginResult.
								String uid = account.getUid();
								String session = account.getSessionId();
								String loginResult = encodeLoginResult(uid,
										session);
								LYSDK.getInstance().onLoginResult(
										loginResult);
								break;
							default:
								LYSDK.getInstance().onResult(
										5,
										"login failed.code:" + code);
								break;
							}
						}
					});
		} catch (Exception e) {
			Log.e("LYSDK", "login method exception");
			LYSDK.getInstance().onResult(
					5,
					e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds a two-field JSON string; if put throws, it still returns whatever was added before
	 * the failure.
	 */
	private String encodeLoginResult(String sid, String token) {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
			json.put("token", token);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	public void exit() {
		Log.e("LYSDK", "exit method!!");
		MiCommplatform.getInstance().miAppExit(LYSDK.getInstance().getContext(),
				new OnExitListner() {

					@Override
					public void onExit(int code) {
						Log.e("LYSDK", "exit result code:" + code);
						// Only Xiaomi exit code 10001 maps to LYSDK exit code 36; any other code
						// maps to 37.
						if (code == 10001) {
							LYSDK.getInstance().onExit(36);
						} else {
							LYSDK.getInstance().onExit(37);
						}
					}
				});

	}

	public void init(Activity activity) {

		// Success is reported before user agreement and param parsing run.
		LYSDK.getInstance().onResult(1,"init success");
		MiCommplatform.getInstance().onUserAgreed(LYSDK.getInstance().getContext()); 
		parseSDKParams(LYSDK.getInstance().getSDKParams());
		// The adapter only forwards onDestroy to its superclass.
		this.activityAdapter = new ActivityCallbackAdapter() {
			@Override
			public void onDestroy() {
				super.onDestroy();
			}
		};
		LYSDK.getInstance().setActivityCallback(this.activityAdapter);
	}

}
