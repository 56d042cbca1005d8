/*
 * Captures the environment once, at construction: the field initialisers read the build, locale
 * and time zone, and the constructor adds screen size, operator, network and package. encode then
 * writes these values under short JSON keys.
 */
package com.tencent.stat.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's environment at session start: OS, device, screen, language, time zone, operator,
 * network and package.
 */
public class EnvironmentInfo {
	private final String osVersion = Build.VERSION.RELEASE;
	private final int sdk = Build.VERSION.SDK_INT;
	private final String model = Build.MODEL;
	private final String manufacturer = Build.MANUFACTURER;
	private final String screen;
	private final String language = Locale.getDefault().toString();
	private final String timeZone = TimeZone.getDefault().getID();
	private final String operator;
	private final String network;
	private final String packageName;

	public EnvironmentInfo(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Pixel size in the current orientation; for example, 1080 wide and 1920 high gives
		// "1080*1920".
		screen = dm.widthPixels + "*" + dm.heightPixels;
		operator = StatCommonHelper.getSimOperator(ctx);
		network = StatCommonHelper.getNetworkType(ctx);
		packageName = ctx.getPackageName();
	}

	public void encode(JSONObject json) throws JSONException {
		// jsonPut drops null or empty strings, so a device without a SIM or a network simply lacks
		// "op" or "cn"; sdk is always written, as an int.
		StatCommonHelper.jsonPut(json, "ov", osVersion);
		json.put("sdk", sdk);
		StatCommonHelper.jsonPut(json, "md", model);
		StatCommonHelper.jsonPut(json, "mf", manufacturer);
		StatCommonHelper.jsonPut(json, "sr", screen);
		StatCommonHelper.jsonPut(json, "lg", language);
		StatCommonHelper.jsonPut(json, "tz", timeZone);
		StatCommonHelper.jsonPut(json, "op", operator);
		StatCommonHelper.jsonPut(json, "cn", network);
		StatCommonHelper.jsonPut(json, "pn", packageName);
	}
}
