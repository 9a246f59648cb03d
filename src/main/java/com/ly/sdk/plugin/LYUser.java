/*
 * Wraps the channel user plugin in a singleton. init() picks the plugin from PluginFactory or uses
 * SimpleDefaultUser. Most methods forward to the plugin and, before init(), return without action
 * or with false, 0, null or "". submitExtraData also sends role data to UDAgent and
 * StatisticsTools. getOAIDParams falls back to LYDefaultOaid when the channel gives nothing.
 */
package com.ly.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ly.sdk.IUser;
import com.ly.sdk.LYSDK;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.analytics.UDAgent;
import com.ly.sdk.base.PluginFactory;
import com.ly.sdk.eventlog.StatisticsTools;
import com.ly.sdk.impl.SimpleDefaultUser;
import com.ly.sdk.platform.ICloseCallback;
import com.ly.sdk.platform.IServiceMsgListener;
import com.ly.sdk.protocol.IPrivacySettingListener;

/**
 * 渠道帐号管理
 */
public class LYUser {
	/**
	 * Null until init(), which is what the guards below check.
	 */
	private IUser userPlugin;

	/** 游戏用户管理接口 */
	private static LYUser instance = null;

	private LYUser() {
	}

	public void init() {
		userPlugin = ((IUser) PluginFactory.getInstance().initPlugin(IUser.PLUGIN_TYPE));
		if (userPlugin == null) {
			userPlugin = new SimpleDefaultUser();
		}
	}

	public static LYUser getInstance() {
		if (instance == null) {
			instance = new LYUser();
		}
		return instance;
	}

	/**
	 * LYPay calls this with "realNameRegister" to pick which payment-limit dialog to show.
	 */
	public boolean isSupport(String functionName) {
		if (userPlugin == null) {
			return false;
		}
		return userPlugin.isSupportMethod(functionName);
	}

	public void login() {
		if (userPlugin == null) {
			return;
		}
		userPlugin.login();
	}

	/**
	 * Forwards the cp string to the plugin's loginCustom.
	 */
	public void login(String cp) {
		if (userPlugin == null) {
			return;
		}
		userPlugin.loginCustom(cp);
	}

	public void switchLogin() {
		if (userPlugin == null) {
			return;
		}
		userPlugin.switchLogin();
	}

	public void showAccountCenter() {
		if (userPlugin == null) {
			return;
		}
		userPlugin.showAccountCenter();
	}

	public void logout() {
		if (userPlugin == null) {
			return;
		}
		userPlugin.logout();
	}

	/**
	 * Order of calls: UDAgent first, then the plugin, then statistics for data types 2 and 4 only.
	 * Other types reach just the first two.
	 */
	public void submitExtraData(UserExtraData extraData) {
		if (userPlugin == null) {
			return;
		}
		UDAgent.getInstance().submitUserInfo(LYSDK.getInstance().getContext(), extraData);
		userPlugin.submitExtraData(extraData);

		if (extraData.getDataType() == 2) { // 创建角色事件
			StatisticsTools.onGameCreateRole(extraData.getRoleName());
		} else if (extraData.getDataType() == 4) { // 角色升级事件
			StatisticsTools.onGameUpgradeRole(getRoleLevel(extraData.getRoleLevel()));
		}
	}

	/**
	 * Returns 0 for anything unparsable. For example, "35" gives 35 and "Lv5" gives 0. An empty
	 * string passes isDigitsOnly but parseInt throws, giving 0. A null input or a value too large
	 * for int also throws inside the try and gives 0.
	 */
	private int getRoleLevel(String roleLevel) {
		int level = 0;
		try {
			if (TextUtils.isDigitsOnly(roleLevel)) {
				level = Integer.parseInt(roleLevel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return level;
	}

	public void exit() {
		if (userPlugin == null) {
			return;
		}
		userPlugin.exit();
	}

 	public void postGiftCode(String code) {
		if (userPlugin == null) {
			return;
		}
		userPlugin.postGiftCode(code);
	}

	public void realNameRegister() {
		if (userPlugin == null) {
			return;
		}
		userPlugin.realNameRegister();
	}

	public void queryAntiAddiction() {
		if (userPlugin == null) {
			return;
		}
		userPlugin.queryAntiAddiction();
	}



	public void queryServiceMessage(IServiceMsgListener iServiceMsgListener) {
		if (userPlugin == null) {
			return;
		}
		userPlugin.queryServiceMessage(iServiceMsgListener);
	}

	public void showWebViewWithUrl(Activity activity, String initPageUrl, ICloseCallback callback) {
		if (userPlugin == null) {
			return;
		}
		userPlugin.showWebViewWithUrl(activity, initPageUrl, callback);
	}

	/**
	 * Returns 0 before init().
	 */
	public int supportGameLimmitType() {
		if (userPlugin == null) {
			return 0;
		}
		return userPlugin.supportGameLimmitType();
	}

	public void queryRealNameInfo() {
		if (userPlugin == null) {
			return;
		}
		userPlugin.queryRealNameInfo();
	}
	
	/**
	 * Has no null guard, so init() must have run.
	 */
	public String getReferrer() {
		return userPlugin.getReferrer();
	}

	/**
	 * Also unguarded, so it needs init() to have run.
	 */
	public void showServicer() {
		userPlugin.showServicer();
	}

	public void showPrivacySetting(IPrivacySettingListener iPrivacySettingListener) {
		if (userPlugin == null) {
			return;
		}
		userPlugin.showPrivacySetting(iPrivacySettingListener);
	}

	public String getOAIDParams() {
		if(userPlugin ==null){
			return null;
		}
		// A null or empty channel value is replaced by the default OAID JSON. For example, a
		// channel returning "" yields LYDefaultOaid's params.
		String oaidParam = userPlugin.getOAIDParams();
		Log.d("LYUser"," getChannelOAID");
		if(TextUtils.isEmpty(oaidParam)) {
			oaidParam = LYDefaultOaid.getInstance().getOAIDJsonParams();
			Log.d("LYUser", " LYDefaultOaid");
		}
		return oaidParam;
	}

	/**
	 * 获取渠道返回的原始referrer值，插件未初始化时返回空串
	 * @return
	 */
	public String getReferrerOriginal(){
		if(userPlugin ==null){
			return "";
		}
		return userPlugin.getReferrerOriginal();
	}

}
