/*
 * Keeps the statistics settings in two places: persistent ones in the private "stat_config"
 * preferences reached through prefs(), which DeviceInfoStore also uses, and per-process ones in
 * static fields that reset on every launch. Setters write with apply, so the new value can be read
 * at once in this process while the disk write finishes in the background.
 */
package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Settings of the statistics events. App key, custom user id, install channel and mid live in the
 * app's "stat_config" preferences; the QQ number and the report length limit in this process.
 */
public class StatConfig {
	static final String PREFS = "stat_config";
	private static String qq = null;
	private static int maxReportEventLength = 4096;

	static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getQQ() {
		return qq;
	}

	public static void setQQ(String qq) {
		StatConfig.qq = qq;
	}

	public static int getMaxReportEventLength() {
		return maxReportEventLength;
	}

	public static String getAppKey(Context ctx) {
		return prefs(ctx).getString("app_key", null);
	}

	public static void setAppKey(Context ctx, String appKey) {
		prefs(ctx).edit().putString("app_key", appKey).apply();
	}

	public static String getCustomUserId(Context ctx) {
		return prefs(ctx).getString("custom_user_id", null);
	}

	public static void setCustomUserId(Context ctx, String userId) {
		prefs(ctx).edit().putString("custom_user_id", userId).apply();
	}

	/** The channel set by the app, else the package that installed it. */
	public static String getInstallChannel(Context ctx) {
		String channel = prefs(ctx).getString("install_channel", null);
		if (channel == null) {
			try {
				// Can still be null, for example when the app was not installed through a store;
				// the catch covers a package name the manager does not know.
				channel = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
			} catch (IllegalArgumentException e) {
				channel = null;
			}
		}
		return channel;
	}

	public static void setInstallChannel(Context ctx, String channel) {
		prefs(ctx).edit().putString("install_channel", channel).apply();
	}

	/** The id of this install, made on first use and kept in the preferences. */
	public static synchronized String getMid(Context ctx) {
		SharedPreferences prefs = prefs(ctx);
		// The method is synchronized so that two threads which both find no mid cannot each make
		// and store a different one.
		String mid = prefs.getString("mid", null);
		if (mid == null) {
			// A random UUID without its four hyphens leaves 32 hex characters.
			mid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("mid", mid).apply();
		}
		return mid;
	}
}
