/*
 * User entry point. Creating it initializes the shared manager, so any later pay sees the
 * fixed-pay flag. login and exit are forwarded to that manager, and only those two names pass the
 * support check.
 */
package com.soldetix.supersdk;

import android.app.Activity;
import android.util.Log;

import com.ly.sdk.LYUserAdapter;
import com.ly.sdk.utils.Arrays;

public class CSSuperSDKUser extends LYUserAdapter {

	private String[] supportedMethods = {"login", "exit"}; // 渠道支持的基本函数
	
	public CSSuperSDKUser(Activity context) {
		
		Log.e("LYSDK","开始init");
		// Runs manager init at construction time, before any login or exit call.
		CSSuperSDKManager.getInstance().init(context);
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(this.supportedMethods, methodName);
	}

	@Override
	public void login() {

		Log.e("LYSDK","开始login");
		CSSuperSDKManager.getInstance().login();
	}

	@Override
	public void exit() {
		
		Log.e("LYSDK","开始exit");
		CSSuperSDKManager.getInstance().exit();
	}
	
}
