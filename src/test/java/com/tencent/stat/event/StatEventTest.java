/*
 * Robolectric tests for how each stat event kind writes its JSON. setUp fixes device and app facts
 * (Android id, SIM operator, Wi-Fi network, version name) and the StatConfig values. json() calls
 * fillJson on a fresh object and checks the base fields every kind shares; each test then checks
 * its own keys. Because filling always starts from a new object, one event can be filled again
 * after a setter.
 */
package com.tencent.stat.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatGameUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class StatEventTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each value set here is read back: the Android id as "ui", the operator as "op", the
		// Wi-Fi network as "cn", the version name as "av", the channel as "ch", the custom user id
		// as "cui" and the QQ number by AdditionEvent.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
		Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.1";
		StatConfig.setAppKey(app, "AK1");
		StatConfig.setCustomUserId(app, "user-1");
		StatConfig.setInstallChannel(app, "official");
		StatConfig.setQQ("10001");
	}

	/** Fills the event's JSON and checks the base fields every kind writes. */
	private static JSONObject json(StatEvent event, EventType type, int si) throws Exception {
		JSONObject j = new JSONObject();
		assertTrue(event.fillJson(j));
		assertEquals("AK1", j.getString("ky"));
		assertEquals(type.getValue(), j.getInt("et"));
		assertEquals("9774d56d682e549c", j.getString("ui"));
		// mc, ut and mid are only required to exist, since their values depend on the device, and
		// idx must be positive.
		assertTrue(j.has("mc") && j.has("ut") && j.has("mid") && j.getInt("idx") > 0);
		assertEquals("user-1", j.getString("cui"));
		assertEquals(si, j.getInt("si"));
		// ts is in seconds and may differ from the test's clock by up to 5.
		assertEquals(System.currentTimeMillis() / 1000, j.getLong("ts"), 5);
		// Session env events leave out av and ch, so only the other kinds are checked for them.
		if (type != EventType.SESSION_ENV) {
			assertEquals("2.3.1", j.getString("av"));
			assertEquals("official", j.getString("ch"));
		}
		return j;
	}

	@Test
	public void customEventWritesKvArAndPositiveDuration() throws Exception {
		JSONObject plain = json(new CustomEvent(app, 3, "buy"), EventType.CUSTOM, 3);
		assertEquals("buy", plain.getString("ei"));
		assertEquals(0, plain.getJSONObject("kv").length());
		assertFalse(plain.has("ar") || plain.has("du"));

		CustomEvent args = new CustomEvent(app, 3, "buy");
		args.setArguments(new String[] {"a", "b"});
		// Passing null after an array still leaves "ar" written with the earlier values, and a
		// duration of 0 writes no "du".
		args.setArguments(null);
		args.setDuration(0);
		JSONObject j = json(args, EventType.CUSTOM, 3);
		assertEquals("[\"a\",\"b\"]", j.getJSONArray("ar").toString());
		// With arguments set, "kv" is left out entirely, unlike the plain event, which writes it
		// empty.
		assertFalse(j.has("kv") || j.has("du"));

		CustomEvent props = new CustomEvent(app, 3, "share");
		Properties p = new Properties();
		p.setProperty("to", "wechat");
		// Properties become the "kv" object and a positive duration is written as "du", while "ar"
		// stays absent.
		props.setProperties(p);
		props.setDuration(1500);
		j = json(props, EventType.CUSTOM, 3);
		assertEquals("wechat", j.getJSONObject("kv").getString("to"));
		assertEquals(1500, j.getLong("du"));
		assertFalse(j.has("ar"));
	}

	@Test
	public void errorEventFromThrowableSendsTraceWithCause() throws Exception {
		JSONObject j = json(new ErrorEvent(app, 1, 2, new IllegalStateException("cart is empty")), EventType.ERROR, 1);
		// "er" holds trace text with a "Caused by" line naming the exception and its message. The
		// constructor's third argument is sent as "ea".
		assertTrue(j.getString("er").contains("Caused by: java.lang.IllegalStateException: cart is empty"));
		assertEquals(2, j.getInt("ea"));
	}

	@Test
	public void errorMessageIsCutToItsLimit() throws Exception {
		StringBuilder message = new StringBuilder();
		// The message is built past the configured maximum in steps of ten characters, so every
		// cut below can be seen.
		while (message.length() <= StatConfig.getMaxReportEventLength()) {
			message.append("0123456789");
		}
		// A limit of 50 keeps the first 50 characters, and a limit of 0 cuts to
		// StatConfig.getMaxReportEventLength(). A message shorter than the limit is sent whole.
		JSONObject j = json(new ErrorEvent(app, 1, message.toString(), 1, 50), EventType.ERROR, 1);
		assertEquals(message.substring(0, 50), j.getString("er"));
		assertEquals(1, j.getInt("ea"));
		j = json(new ErrorEvent(app, 1, message.toString(), 1, 0), EventType.ERROR, 1);
		assertEquals(StatConfig.getMaxReportEventLength(), j.getString("er").length());
		j = json(new ErrorEvent(app, 1, "short", 1, 50), EventType.ERROR, 1);
		assertEquals("short", j.getString("er"));
	}

	@Test
	public void pageViewLeavesOutOnlyNullDuration() throws Exception {
		// A null duration leaves out "du" while 0L still writes it, and a null referrer leaves out
		// "rf".
		JSONObject j = json(new PageViewEvent(app, "ShopActivity", "GiftChooseActivity", 4, null), EventType.PAGE_VIEW, 4);
		assertEquals("GiftChooseActivity", j.getString("pi"));
		assertEquals("ShopActivity", j.getString("rf"));
		assertFalse(j.has("du"));
		j = json(new PageViewEvent(app, null, "GiftChooseActivity", 4, 0L), EventType.PAGE_VIEW, 4);
		assertEquals(0, j.getLong("du"));
		assertFalse(j.has("rf"));
	}

	@Test
	public void monitorEventWritesTheCallAndItsNetwork() throws Exception {
		StatAppMonitor monitor = new StatAppMonitor("admin/goods/list");
		monitor.setReqSize(310);
		monitor.setRespSize(5120);
		monitor.setResultType(1);
		monitor.setMillisecondsConsume(87);
		monitor.setReturnCode(500);
		monitor.setSampling(10);
		// The event copies the monitor's values when it is built, so the return code set
		// afterwards (200) is not sent and "rc" stays 500.
		MonitorEvent event = new MonitorEvent(app, 1, monitor);
		monitor.setReturnCode(200);
		JSONObject j = json(event, EventType.MONITOR_STAT, 1);
		assertEquals("admin/goods/list", j.getString("na"));
		// The six numbers are joined into one string to check them all in a single assert.
		assertEquals("310 5120 1 87 500 10", j.getLong("rq") + " " + j.getLong("rp") + " " + j.getInt("rt") + " "
				+ j.getLong("tm") + " " + j.getInt("rc") + " " + j.getInt("sp"));
		assertEquals("46000", j.getString("op"));
		assertEquals("WIFI", j.getString("cn"));
	}

	@Test
	public void networkMonitorSendsSamplingOnlyWhenSet() throws Exception {
		NetworkMonitorEvent event = new NetworkMonitorEvent(app, 1);
		JSONObject j = json(event, EventType.NETWORK_MONITOR, 1);
		assertEquals("WIFI", j.getString("cn"));
		assertEquals("46000", j.getString("op"));
		// "sp" stays absent until setSampling is called.
		assertFalse(j.has("sp"));
		event.setSampling("10");
		assertEquals("10", json(event, EventType.NETWORK_MONITOR, 1).getString("sp"));
	}

	@Test
	public void gameUserWritesItsNonEmptyFields() throws Exception {
		// The empty level is left out, while the non-empty world and game ids are written.
		JSONObject j = json(new GameUserEvent(app, 1, new StatGameUser("east-1", "player-9", "")), EventType.MTA_GAME_USER, 1);
		assertEquals("east-1", j.getString("wod"));
		assertEquals("player-9", j.getString("gid"));
		assertFalse(j.has("lev"));
	}

	@Test
	public void sessionEnvLeavesOutAvAndCh() throws Exception {
		JSONObject j = json(new SessionEnvEvent(app, 2, new JSONObject().put("interval", 30)), EventType.SESSION_ENV, 2);
		assertFalse(j.has("av") || j.has("ch"));
		assertEquals(30, j.getJSONObject("cfg").getInt("interval"));
		assertEquals(app.getPackageName(), j.getString("pn"));
		assertEquals(35, j.getInt("sdk"));
		// A null config leaves out "cfg".
		assertFalse(json(new SessionEnvEvent(app, 2, null), EventType.SESSION_ENV, 2).has("cfg"));
	}

	@Test
	public void additionWritesQqAndEveryMapEntry() throws Exception {
		Map<String, Object> extra = new HashMap<>();
		extra.put("shop_id", 17);
		extra.put("plan", "gold");
		JSONObject j = json(new AdditionEvent(app, 2, extra), EventType.ADDITION, 2);
		assertEquals("10001", j.getString("qq"));
		assertEquals(17, j.getInt("shop_id"));
		assertEquals("gold", j.getString("plan"));
		JSONObject empty = json(new AdditionEvent(app, 2, null), EventType.ADDITION, 2);
		// A null map writes only the base fields and "qq", which is exactly two keys fewer than
		// the event with two entries.
		assertEquals(j.length() - 2, empty.length());
	}
}
