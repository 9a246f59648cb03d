/*
 * Runs off the main thread to collect device, network and display details. It signs them with an
 * MD5 hash and posts them as JSON. When the reply parses with error code 0 and flag is "1", it
 * stores an activation marker in shared preferences. Android forbids network calls on the main
 * thread, so this must be started with start(), not called through run().
 */
package com.bellevel.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bellevel.sdk.Config;
import com.bellevel.sdk.entity.OpenGameInfo;
import com.bellevel.sdk.entity.OpenGameInfoResult;
import com.ly.sdk.utils.EncryptUtils;

import org.json.JSONObject;

public class YeYouThread extends Thread {

	private Activity activity;
	
	private String flag = "";
	private String deviceid;
	private String IdfaImei;
	private String IdfvAndroidid;
	
	/**
	 * Only stores the values; nothing is collected or sent until run.
	 */
	public YeYouThread(Activity activity,String flag, String deviceid, String IdfaImei, String IdfvAndroidid) {
		this.flag = flag;
		this.deviceid = deviceid;
		this.activity = activity;		
		this.IdfaImei = IdfaImei;
		this.IdfvAndroidid = IdfvAndroidid;
	}
	
	@Override
	public void run() {
		// No Runnable was passed to this Thread, so super.run() does nothing.
		super.run();
		// One timestamp feeds both the sign string and the posted field, so the two always match.
		long starttime = System.currentTimeMillis();
		String ip = DevUtil.getIp(activity);
		String tz = DevUtil.getCurrentTimeZone();
		String manufacturer = Build.MANUFACTURER;//设备厂商
		String ryosversion = Build.VERSION.RELEASE;//系统版本号
		String devicetype = Build.MODEL;//设备类型
		String network = DevUtil.GetNetworkType(activity);
		String resolution = DevUtil.getDisplay(activity);
		String op = DevUtil.getProvidersName(activity);
		// Changing the order, either literal or any value changes the hash; null values are
		// concatenated as "null".
		String signstr = Config.packageName+deviceid+IdfaImei+IdfvAndroidid+"22"+starttime+flag+ip+tz+manufacturer+" Android"+
		ryosversion+devicetype+network+resolution+op;
		// Appends a fixed suffix before hashing and lowercases the hex result.
		String sign = EncryptUtils.md5(signstr+"YOUR_SIGN_SECRET").toLowerCase();
		OpenGameInfo info = new OpenGameInfo(Config.packageName, String.valueOf(starttime), "2", deviceid, IdfaImei, "2", sign, ip, flag,IdfvAndroidid);
		info.setTz(tz);
		info.setManufacturer(manufacturer);
		// The leading space matches the " Android" text used in the sign string.
		info.setRyos(" Android");
		info.setRyosversion(ryosversion);
		info.setDevicetype(devicetype);
		info.setNetwork(network);
		info.setResolution(resolution);
		info.setOp(op);
		// result is null on a non-200 reply or an error, and then nothing else happens.
		String result = Request.httpPost("https://h5game.example/Api/weiduanDeviceInfo", info.buildJson().toString());
		OpenGameInfoResult res = new OpenGameInfoResult();
		if (result!=null) {
			try {
				res.parseJson(new JSONObject(result));
				if (res.getErrorCode()==0) {
					// Only flag "1" is persisted; commit writes synchronously, which is acceptable
					// on this background thread.
					if("1".equals(flag)){
						activity.getSharedPreferences("YEYOU_SDK_FILE", Context.MODE_PRIVATE).edit()
								.putBoolean("YEYOU_SDK_PARAM_ACTIVATE", true).commit();
					}
				} else {
					Log.d(this.getClass().getName(), "msg:"+res.getErrorCode()+","+res.getErrorMessage());
				}
			} catch (Exception e) {
				// Malformed JSON or a parse failure is only logged at debug level.
				Log.d(this.getClass().getName(), "msg:"+e.getMessage());
			}
		}
	}
}
