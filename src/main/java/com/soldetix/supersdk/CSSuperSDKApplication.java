/*
 * Handles the application proxy lifecycle. Only base-context attachment does any work: it starts
 * the device-ID utility with the SDK's application object, while the other hooks are left empty.
 */
package com.soldetix.supersdk;

import android.content.Context;
import android.content.res.Configuration;

import com.soldetix.supersdk.utils.MSADeviceIdUtil;
import com.ly.sdk.IApplicationListener;
import com.ly.sdk.LYSDK;
import com.ly.sdk.log.Log;

public class CSSuperSDKApplication implements IApplicationListener {

	@Override
	public void onProxyCreate() {

	}

	@Override
	public void onProxyAttachBaseContext(Context base) {
		MSADeviceIdUtil.initEntry(LYSDK.getInstance().getApplication());
		Log.d("LYSDK","initEntry>>>");
	}

	@Override
	public void onProxyConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onProxyTerminate() {

	}

}
