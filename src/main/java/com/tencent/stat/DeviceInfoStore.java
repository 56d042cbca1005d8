/*
 * Builds one DeviceInfo per process on the first getDeviceInfo call and returns that same object
 * afterwards. The user type comes from a "first_seen" timestamp in the shared statistics
 * preferences: if the key is absent the user is new, and the key is written at once so the next
 * process sees a returning user. When a permission or system service is missing, the device id
 * falls back to the Android id and the MAC becomes null.
 */
package com.tencent.stat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads the device identity once per process from the system services and keeps it.
 */
public class DeviceInfoStore {
	private static DeviceInfoStore instance = null;
	private DeviceInfo deviceInfo = null;

	public static synchronized DeviceInfoStore getInstance(Context ctx) {
		if (instance == null) {
			instance = new DeviceInfoStore();
		}
		return instance;
	}

	public synchronized DeviceInfo getDeviceInfo(Context ctx) {
		if (deviceInfo == null) {
			SharedPreferences prefs = StatConfig.prefs(ctx);
			// Example: a fresh install gives 0 for every call in this process, because the result
			// is cached; the next launch finds the key and gives 1.
			int userType = prefs.contains("first_seen") ? 1 : 0;
			if (userType == 0) {
				prefs.edit().putLong("first_seen", System.currentTimeMillis()).apply();
			}
			deviceInfo = new DeviceInfo(readDeviceId(ctx), readMac(ctx), userType);
		}
		return deviceInfo;
	}

	/** The telephony device id where the app may read it, else the Android id. */
	@SuppressLint({"HardwareIds", "MissingPermission"})
	@SuppressWarnings("deprecation")
	private static String readDeviceId(Context ctx) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			id = null;
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	@SuppressLint("HardwareIds")
	private static String readMac(Context ctx) {
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (SecurityException e) {
			return null;
		}
	}
}
