/*
 * Prepares a Robolectric device and the app's statistics settings, then builds one event of each
 * StatEvent kind and prints its JSON. The Android id, SIM operator, connected Wi-Fi network and
 * app version are set first, then the StatConfig values. This way both are in place before any
 * event is constructed. Each event goes through print, which writes its toJsonString under a
 * label.
 */
package com.tencent.stat;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.stat.event.AdditionEvent;
import com.tencent.stat.event.CustomEvent;
import com.tencent.stat.event.ErrorEvent;
import com.tencent.stat.event.GameUserEvent;
import com.tencent.stat.event.MonitorEvent;
import com.tencent.stat.event.NetworkMonitorEvent;
import com.tencent.stat.event.PageViewEvent;
import com.tencent.stat.event.SessionEnvEvent;
import com.tencent.stat.event.StatEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/** Builds one statistics event of each kind in a Robolectric-hosted app and prints its JSON. */
@RunWith(RobolectricTestRunner.class)
public class StatEventsExample {

	@Test
	public void printEvents() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device and the installed build: Android id, SIM, Wi-Fi, app version.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Sets the SIM operator code reported by the shadowed TelephonyManager.
		Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
		// Makes the active network a connected Wi-Fi network.
		Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Edits the package info that Robolectric hands out, so the app's version name reads
		// 2.3.1.
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.1";
		// The app's statistics settings.
		StatConfig.setAppKey(app, "AK3F9Q2XJ1");
		StatConfig.setCustomUserId(app, "shopkeeper-42");
		StatConfig.setInstallChannel(app, "official");
		StatConfig.setQQ("10001");
		// The values are printed as literals and are not read back from StatConfig.
		System.out.println("settings: appKey=AK3F9Q2XJ1 customUserId=shopkeeper-42 channel=official qq=10001");

		CustomEvent withArgs = new CustomEvent(app, 1, "buy");
		// Arguments are passed as a string array, here two values.
		withArgs.setArguments(new String[] {"goods-17", "2"});
		withArgs.setDuration(1500);
		print("Custom with arguments", withArgs);
		CustomEvent withProps = new CustomEvent(app, 1, "share");
		Properties props = new Properties();
		props.setProperty("to", "wechat");
		withProps.setProperties(props);
		print("Custom with properties", withProps);
		print("Error from a throwable", new ErrorEvent(app, 1, 2, new IllegalStateException("cart is empty")));
		// Twenty pieces of 31 or 32 characters give a message of 630 characters, far longer than
		// the 80 passed to the ErrorEvent below.
		StringBuilder longMessage = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			longMessage.append("line ").append(i).append(" of a long error report; ");
		}
		print("Error from a long message (limit 80)", new ErrorEvent(app, 1, longMessage.toString(), 1, 80));
		print("PageView", new PageViewEvent(app, "ShopActivity", "GiftChooseActivity", 1, 3200L));
		// Describes one request to admin/goods/list: 310 request bytes, 5120 response bytes, 87 ms
		// and return code 200.
		StatAppMonitor monitor = new StatAppMonitor("admin/goods/list");
		monitor.setReqSize(310);
		monitor.setRespSize(5120);
		monitor.setMillisecondsConsume(87);
		monitor.setReturnCode(200);
		print("Monitor", new MonitorEvent(app, 1, monitor));
		NetworkMonitorEvent network = new NetworkMonitorEvent(app, 1);
		network.setSampling("10");
		print("NetworkMonitor", network);
		print("GameUser", new GameUserEvent(app, 1, new StatGameUser("east-1", "player-9", "12")));
		print("SessionEnv", new SessionEnvEvent(app, 2, new JSONObject().put("interval", 30)));
		// LinkedHashMap keeps the order shop_id, then plan.
		Map<String, Object> extra = new LinkedHashMap<>();
		extra.put("shop_id", 17);
		extra.put("plan", "gold");
		print("Addition", new AdditionEvent(app, 2, extra));
	}

	/**
	 * Writes one line per event: the label, then the event's JSON.
	 */
	private static void print(String what, StatEvent event) {
		System.out.println(what + ": " + event.toJsonString());
	}
}
