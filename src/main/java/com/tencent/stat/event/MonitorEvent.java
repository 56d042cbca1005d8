/*
 * Reports a MONITOR_STAT event with one interface call's name, request and response sizes, result
 * type, time taken, return code and sampling, taken from a copy of the monitor. App version, SIM
 * operator and network type are added at the end.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.common.StatCommonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorEvent extends StatEvent {
	private StatAppMonitor monitor = null;
	/**
	 * These static values are filled on the first fillEventData and shared by every instance, so
	 * later events reuse the first app version and operator read.
	 */
	private static String appVersion = null;
	private static String operator = null;

	public MonitorEvent(Context context, int sessionIndex, StatAppMonitor monitor) {
		super(context, sessionIndex);
		// monitor must not be null, since clone() is called on it.
		this.monitor = monitor.clone();
	}

	@Override
	public boolean fillEventData(JSONObject jsonObject) throws JSONException {
		if (monitor == null) {
			return false;
		}
		jsonObject.put("na", monitor.getInterfaceName());
		jsonObject.put("rq", monitor.getReqSize());
		jsonObject.put("rp", monitor.getRespSize());
		jsonObject.put("rt", monitor.getResultType());
		jsonObject.put("tm", monitor.getMillisecondsConsume());
		jsonObject.put("rc", monitor.getReturnCode());
		jsonObject.put("sp", monitor.getSampling());

		if (appVersion == null) {
			appVersion = StatCommonHelper.getAppVersionName(context);
		}
		StatCommonHelper.jsonPut(jsonObject, "av", appVersion);
		if (operator == null) {
			operator = StatCommonHelper.getSimOperator(context);
		}
		StatCommonHelper.jsonPut(jsonObject, "op", operator);
		// Unlike the app version and operator, the network type is read again for each event.
		jsonObject.put("cn", StatCommonHelper.getNetworkType(context));
		return true;
	}

	@Override
	public EventType getEventType() {
		return EventType.MONITOR_STAT;
	}
}
