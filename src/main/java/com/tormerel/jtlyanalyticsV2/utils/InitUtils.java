/*
 * Gathers device and install details for the analytics layer: device identifiers, a cached WebView
 * user agent, the active network name, a device model label that becomes a fixed string when any
 * of several file, property or brand checks match, a per-process session id, and channel ids. The
 * identifier getters send a start event to AliSLS before reading, then a success or fail event,
 * and return an empty string rather than null. Both channel getters share the static map, loaded
 * once from an asset properties file, and cache the values they pick in the SP_PARAMS_FILE
 * preferences. getWebViewUA returns an empty string until setWebViewUA has run.
 */
package com.tormerel.jtlyanalyticsV2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import com.tormerel.jtlyanalyticsV2.plgin.AliyunslsConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InitUtils {
	/**
	 * Parsed asset config shared by both channel getters and loaded on the first call to either;
	 * being static, it lives as long as the process.
	 */
	public static Map<String, String> map;

	/**
	 * Holds the session id for the life of the process only; it is not written to preferences.
	 */
	private static String sessionId;
	public static final String SP_PARAMS_FILE = "SP_PARAMS_FILE";
	public static final String SP_PARAMS_CHANNELSORTID = "SP_PARAMS_CHANNELSORTID";
	public static final String SP_PARAMS_CHANNELID = "SP_PARAMS_CHANNELID";
	public static final String SP_PARAMS_SESSION = "SP_PARAMS_SESSION";

	/**
	 * Returns true only if the permission is granted, and any exception yields false. On API 23
	 * and up it asks a ContextWrapper around ctx; below that it asks the PackageManager about this
	 * package.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public static boolean checkPermission(Context ctx, String permission){
		boolean result = false;
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				Context context = new ContextWrapper(ctx);
				result = context.checkSelfPermission(permission)  == PackageManager.PERMISSION_GRANTED;
			} else{
				PackageManager pm = ctx.getPackageManager();
				int permissionInteger = pm.checkPermission(permission, ctx.getPackageName());
				result = (permissionInteger == PackageManager.PERMISSION_GRANTED);
			}
		} catch (Exception e) {
			Log.i("egmc", "Exception = "+e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Returns the device id, or an empty string when READ_PHONE_STATE is not granted, the read
	 * throws, or the value is null or empty. The start event is always sent, but a success or fail
	 * event follows only when the permission check passes; a failure adds error_code -1 and the
	 * exception message to the event map.
	 */
	@SuppressLint("NewApi")
	public static String getCurrentImei(Context context) {
		String imei="";
		HashMap<String,Object> map = new HashMap<>();
		map.put("device_method","imei");
		AliSLS.aliYunSls_getDeviceInfoStart(context,map);
		if(checkPermission(context, "android.permission.READ_PHONE_STATE")){
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				imei = tm.getDeviceId();
				AliSLS.aliYunSls_getDeviceInfoSuccess(context,map);
			} catch (Exception e) {
				e.printStackTrace();
				map.put("error_code",-1);
				map.put("error_desc",e.getMessage());
				AliSLS.aliYunSls_getDeviceInfoFail(context,map);
			}
			finally {
				// Turns a null result into an empty string so callers never receive null.
				if (TextUtils.isEmpty(imei)) {
					imei = "";
				}
			}
		}
		return imei;
	}

	/**
	 * 获取android当前可用的运营商SIM卡的IMSI编号
	 *
	 * @param context
	 * @return IMSI号（international mobile subscriber identity 国际移动用户识别码）
	 */
	@SuppressLint("NewApi")
	public static String getCurrentImsi(Context context) {
		// Same event and fallback flow as getCurrentImei, reading the subscriber id instead of the
		// device id.
		String imsi="";
		HashMap<String,Object> map = new HashMap<>();
		map.put("device_method","imsi");
		AliSLS.aliYunSls_getDeviceInfoStart(context,map);
		if(checkPermission(context, "android.permission.READ_PHONE_STATE")){
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				imsi = tm.getSubscriberId();
				AliSLS.aliYunSls_getDeviceInfoSuccess(context,map);
			} catch (Exception e) {
				e.printStackTrace();
				map.put("error_code",-1);
				map.put("error_desc",e.getMessage());
				AliSLS.aliYunSls_getDeviceInfoFail(context,map);
			}
			finally {
				if (TextUtils.isEmpty(imsi)) {
					imsi = "";
				}
			}
		}
		return imsi;
	}

	/**
	 * Reads ANDROID_ID with no permission check, so the start event is always followed by a
	 * success or fail event; an exception, null or empty value yields an empty string.
	 */
	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		String androidId = "";
		HashMap<String,Object> map = new HashMap<>();
		map.put("device_method","android_id");
		AliSLS.aliYunSls_getDeviceInfoStart(context,map);
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			AliSLS.aliYunSls_getDeviceInfoSuccess(context,map);
		}catch (Exception e) {
			Logger.d(e);
			e.printStackTrace();
			map.put("error_code",-1);
			map.put("error_desc",e.getMessage());
			AliSLS.aliYunSls_getDeviceInfoFail(context,map);
		}
		if (TextUtils.isEmpty(androidId)) {
			return "";
		}
		return androidId;
	}

	/**
	 * Returns the value setWebViewUA stored under webview_ua in the ndq preferences, or an empty
	 * string if nothing was stored.
	 */
	public static String getWebViewUA(Context activity) {

		SharedPreferences prefs = activity.getSharedPreferences("ndq", Context.MODE_PRIVATE);
		return prefs.getString("webview_ua", "");

	}

	/**
	 * Above API 17 the static WebSettings.getDefaultUserAgent is used; on older versions a
	 * throwaway WebView is built just to read its settings. commit writes synchronously, so
	 * getWebViewUA sees the value as soon as this returns.
	 */
	public static void setWebViewUA(Context activity) {

		String ua;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ua = WebSettings.getDefaultUserAgent(activity);
		} else {
			WebView webView = new WebView(activity);
			ua = webView.getSettings().getUserAgentString();
		}

		SharedPreferences prefs = activity.getSharedPreferences("ndq", Context.MODE_PRIVATE);

		prefs.edit().putString("webview_ua", ua).commit();

	}

	/**
	 * Returns null when there is no active network. Otherwise it prefers the network's extra info
	 * and falls back to the type name when that is null or empty, stripping double quotes in both
	 * cases.
	 */
	public static String getNetworkTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo curNet = cm.getActiveNetworkInfo();
		if (curNet == null) {
			return null;
		}
		String extraInfo = curNet.getExtraInfo();
		if (null != extraInfo && extraInfo.length() > 0) {
			return extraInfo.replace("\"", "");
		}

		return curNet.getTypeName().replace("\"", "");
	}

	/**
	 * Runs the checks in order and returns the fixed label on the first match, otherwise
	 * Build.MODEL; mContext is not used. Each check has its own try, so an exception only skips
	 * that one check. The model and brand tests are case-sensitive substring tests: a model of
	 * "XDroidY" matches, "xdroidy" does not.
	 */
	public static String getPhoneMod(Context mContext) {
		String model=Build.MODEL;
		Log.i("__MY_LOG__","model:"+model);
		String device=Build.DEVICE;
		Log.i("__MY_LOG__","device:"+device);
		String brand=Build.BRAND;
		Log.i("__MY_LOG__","brand:"+brand);

		// Declared outside the try so the finally block can destroy the child process on every
		// path, including the early return.
		Process process = null;
		try {
			// getprop without an argument lists every property.
			process = Runtime.getRuntime().exec(new String[]{"getprop"});
			InputStream istr = process.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(istr));
			String lineData;
			// Reads the whole property listing line by line and stops at the first line containing
			// the marker.
			while ((lineData = bufferedReader.readLine()) != null) {
				if(lineData.contains("init.svc.noxd")){
					Log.i("__MY_LOG__","find init.svc.noxd !!");
					return "Hackeroid on Windows";
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			// Also closes the process's streams, which the reader reads.
			if (process != null) {
				process.destroy();
			}
		}


		try {
			String path = "/data/data/com.microvirt.installer";
			File file = new File(path);
			if (file.exists()) {
				Log.i("__MY_LOG__", "microvirt file.exists !!");
				return "Hackeroid on Windows";
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}

		try {
			if(model.contains("Droid")){
				return "Hackeroid on Windows";
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		try {
			String path = "/sdcard/windows/InputMapper";
			File file = new File(path);
			if (file.exists()) {
				Log.i("__MY_LOG__", "InputMapper file.exists !!");
				return "Hackeroid on Windows";
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}

		try {
			if(brand.contains("tencent")){
				return "Hackeroid on Windows";
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		//MUMU_Android
		try {
			String path = "/system/etc/mumu-configs";
			File file = new File(path);
			if (file.exists()) {
				Log.i("__MY_LOG__", "mumu-configs file.exists !!");
				return "Hackeroid on Windows";
			}
			path = "/data/mumu_store_apps";
			file = new File(path);
			if (file.exists()) {
				Log.i("__MY_LOG__", "mumu_store_apps file.exists !!");
				return "Hackeroid on Windows";
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}


		// Reached only when none of the checks matched.
		return model;

	}

	/**
	 * 获取本次启动接口SessionID
	 * @param context
	 * @return
	 */
	public static String getSessionId(Context context){
		// A random UUID is made on the first call in each process and reused afterwards; context
		// is not used.
		if(TextUtils.isEmpty(sessionId)){
			sessionId = UUID.randomUUID().toString();
		}
		return sessionId;
	}

	/**
	 * 获取渠道分类ID
	 * @param context
	 * @return
	 */
	public static String getChannelSortId(Context context){
		// A null context returns null before the preferences or the asset config are touched.
		if(context==null){
			return null;
		}
		String channelSortId = context.getSharedPreferences(SP_PARAMS_FILE, Context.MODE_PRIVATE).getString(SP_PARAMS_CHANNELSORTID,"");
		// Loads the shared config only once; getChannelId reuses the same map.
		if(map==null){
			map = AliyunslsConstants.getAssetPropConfig(context,"ly_developer_config.properties");
		}
		// An empty stored value falls back to the channelSortId key from the asset config, which is stored.
		if(TextUtils.isEmpty(channelSortId)){
			context.getSharedPreferences(SP_PARAMS_FILE, Context.MODE_PRIVATE).edit().putString(SP_PARAMS_CHANNELSORTID,map.get("channelSortId")).apply();
			return map.get("channelSortId");
		}else{
			return channelSortId;
		}
	}
	/**
	 * 获取渠道ID
	 * @param context
	 * @return
	 */
	public static String getChannelId(Context context){
		// Same flow as getChannelSortId, using the SP_PARAMS_CHANNELID preference and the
		// LY_Channel config key.
		if(context==null){
			return null;
		}
		String channelId = context.getSharedPreferences(SP_PARAMS_FILE, Context.MODE_PRIVATE).getString(SP_PARAMS_CHANNELID,"");
		if(map==null){
			map = AliyunslsConstants.getAssetPropConfig(context,"ly_developer_config.properties");
		}
		// An empty stored value falls back to the LY_Channel key from the asset config, which is stored.
		if(TextUtils.isEmpty(channelId)){
			context.getSharedPreferences(SP_PARAMS_FILE, Context.MODE_PRIVATE).edit().putString(SP_PARAMS_CHANNELID,map.get("LY_Channel")).apply();
			return map.get("LY_Channel");
		}else{
			return channelId;
		}
	}

}
