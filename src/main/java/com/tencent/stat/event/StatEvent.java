/*
 * Base of every statistics event. The constructor takes a snapshot of the app key, custom user id,
 * device info, event index, app version, install channel and a timestamp in seconds. fillJson
 * writes these shared fields and then calls the subclass's fillEventData, which adds its own keys
 * to the same object. toJsonString wraps fillJson for callers that need text.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.DeviceInfo;
import com.tencent.stat.DeviceInfoStore;
import com.tencent.stat.StatConfig;
import com.tencent.stat.common.StatCommonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatEvent {
	protected Context context;
	protected int eventIndex;
	protected int sessionIndex;
	protected String appKey = null;
	protected long timestamp;
	protected DeviceInfo deviceInfo = null;
	protected String userId = null;
	protected String installChannel = null;
	protected String appVersion = null;
	protected String mid = null;
	private static volatile boolean initialized = false;

	StatEvent(Context ctx, int sessionIndex) {
		this.context = ctx;
		// Seconds since the epoch, not milliseconds.
		this.timestamp = System.currentTimeMillis() / 1000;
		this.sessionIndex = sessionIndex;
		appKey = StatConfig.getAppKey(ctx);
		userId = StatConfig.getCustomUserId(ctx);
		deviceInfo = DeviceInfoStore.getInstance(ctx).getDeviceInfo(ctx);
		// An index is taken from StatCommonHelper when each event is created, not when it is sent.
		this.eventIndex = StatCommonHelper.getEventIndex(ctx);
		appVersion = StatCommonHelper.getAppVersion(ctx);
		installChannel = StatConfig.getInstallChannel(ctx);
	}

	public abstract EventType getEventType();

	public abstract boolean fillEventData(JSONObject jsonObject) throws JSONException;

	public long getTimestamp() {
		return timestamp;
	}

	public boolean fillJson(JSONObject jsonObject) {
		try {
			StatCommonHelper.jsonPut(jsonObject, "ky", this.appKey);
			jsonObject.put("et", getEventType().getValue());
			if (this.deviceInfo != null) {
				jsonObject.put("ui", this.deviceInfo.getImei());
				StatCommonHelper.jsonPut(jsonObject, "mc", this.deviceInfo.getMac());
				jsonObject.put("ut", this.deviceInfo.getUserType());
			}
			StatCommonHelper.jsonPut(jsonObject, "cui", this.userId);

			// SESSION_ENV events leave out "av" and "ch".
			if (this.getEventType() != EventType.SESSION_ENV) {
				StatCommonHelper.jsonPut(jsonObject, "av", this.appVersion);
				StatCommonHelper.jsonPut(jsonObject, "ch", this.installChannel);
			}
			// The mid is read from StatConfig each time fillJson runs, not taken from the field.
			StatCommonHelper.jsonPut(jsonObject, "mid", StatConfig.getMid(context));

			jsonObject.put("idx", this.eventIndex);
			jsonObject.put("si", this.sessionIndex);
			jsonObject.put("ts", this.timestamp);

			// Example: user type 0 on Wi-Fi writes "ia" as AP_WIFI; any other access point type,
			// or any other user type, leaves "ia" out.
			if (this.deviceInfo != null && this.deviceInfo.getUserType() == 0) {
				int apType = StatCommonHelper.getApType(this.context);
				// "ia" is written only for user type 0 on a Wi-Fi access point.
				if (apType == StatCommonHelper.AP_WIFI) {
					jsonObject.put("ia", apType);
				}
			}

			return this.fillEventData(jsonObject);
		} catch (Throwable e) {
			return false;
		}
	}

	public Context getContext() {
		return context;
	}

	public String toJsonString() {
		try {
			JSONObject j = new JSONObject();
			// fillJson's result is ignored. Example: a GameUserEvent with no user still gives a
			// string containing the common fields only.
			this.fillJson(j);
			return j.toString();
		} catch (Throwable t) {
			return "";
		}
	}
}
