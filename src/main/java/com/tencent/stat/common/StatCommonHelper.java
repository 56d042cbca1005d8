/*
 * Gathers helpers the statistics events share: a JSON put that skips empty strings, a persistent
 * event counter, the app version, and SIM and network look-ups based on the active connected
 * network. The AP_ constants are the codes getApType returns.
 */
package com.tencent.stat.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON and app/device look-ups shared by the statistics events.
 */
public class StatCommonHelper {
	public static final int AP_NONE = 0;
	public static final int AP_WIFI = 1;
	public static final int AP_MOBILE = 2;

	/** Writes value under key only when it is neither null nor empty. */
	public static void jsonPut(JSONObject json, String key, String value) {
		if (value != null && value.length() > 0) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				// only a null key throws; every caller passes a literal
			}
		}
	}

	/** The next index of an event of this app; it keeps counting across runs. */
	public static synchronized int getEventIndex(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("stat_config", Context.MODE_PRIVATE);
		// Reads, adds one and writes while holding the class lock, in the same preferences file
		// StatConfig uses. The first event ever gets 1, and apply updates the in-memory value at
		// once, so two callers in this process never get the same index; past Integer.MAX_VALUE
		// the sum wraps to a negative number.
		int index = prefs.getInt("event_index", 0) + 1;
		prefs.edit().putInt("event_index", index).apply();
		return index;
	}

	public static String getAppVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAppVersion(Context ctx) {
		// Returns exactly what getAppVersionName does: the version name, or null.
		return getAppVersionName(ctx);
	}

	/** MCC and MNC of the SIM, or null without one. */
	public static String getSimOperator(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getSimOperator();
		return operator == null || operator.length() == 0 ? null : operator;
	}

	/** "WIFI", the mobile network's kind (e.g. "LTE"), or null when not connected. */
	@SuppressWarnings("deprecation")
	public static String getNetworkType(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		if (info == null) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		String subtype = info.getSubtypeName();
		// Example: a mobile network with subtype "LTE" gives "LTE"; one with an empty subtype name
		// falls back to its type name, such as "MOBILE".
		return subtype == null || subtype.length() == 0 ? info.getTypeName() : subtype;
	}

	/** AP_WIFI, AP_MOBILE for any other connected network, or AP_NONE. */
	@SuppressWarnings("deprecation")
	public static int getApType(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		if (info == null) {
			return AP_NONE;
		}
		// Any connected network that is not Wi-Fi, Ethernet for example, counts as AP_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? AP_WIFI : AP_MOBILE;
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is present but not yet connected is treated as no network.
		return info != null && info.isConnected() ? info : null;
	}
}
