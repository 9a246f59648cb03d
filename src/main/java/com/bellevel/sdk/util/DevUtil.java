/*
 * Static probes of device state for reports: a local IPv4 address, the time zone offset, the
 * network kind, the screen size and the SIM operator name. The address, network and operator
 * lookups return an empty string when nothing is found.
 */
package com.bellevel.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;

public class DevUtil {

	public static String getIp(Context context) {
		try {
			// Interfaces and addresses are walked in system order and the first non-loopback IPv4
			// address wins, so with several active interfaces the result depends on that order.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getCurrentTimeZone() {
		// The raw offset ignores daylight saving; for example -12600000 ms gives -210 minutes,
		// printed as GMT-03:30.
		int minutes = TimeZone.getDefault().getRawOffset() / 60000;
		return String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	public static String GetNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			// A connected network of any other type, such as Ethernet, also gives an empty string.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "MOBILE";
		}
		return "";
	}

	public static String getDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getProvidersName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getSimOperatorName();
		return name == null ? "" : name;
	}
}
