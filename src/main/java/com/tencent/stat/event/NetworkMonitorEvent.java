/*
 * Reports a NETWORK_MONITOR event with the SIM operator ("op"), network type ("cn") and an
 * optional sampling value ("sp").
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.common.StatCommonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMonitorEvent extends StatEvent {
	/**
	 * Read once, when the first instance is created, and shared by all later events.
	 */
	private static String operator = null;
	private String networkType = null;
	private String sampling = null;

	public NetworkMonitorEvent(Context context, int sessionIndex) {
		super(context, sessionIndex);
		// The network type is captured when the event is created, not when it is written to JSON.
		this.networkType = StatCommonHelper.getNetworkType(context);
		if (operator == null) {
			operator = StatCommonHelper.getSimOperator(context);
		}
	}

	@Override
	public EventType getEventType() {
		return EventType.NETWORK_MONITOR;
	}
	
	public void setSampling(String s) {
		sampling = s;
	}

	@Override
	public boolean fillEventData(JSONObject jsonObject) throws JSONException {
		StatCommonHelper.jsonPut(jsonObject, "op", operator);
		StatCommonHelper.jsonPut(jsonObject, "cn", networkType);
		// sampling stays null unless setSampling is called, and org.json's put with a null value
		// removes "sp" instead of writing it.
		jsonObject.put("sp", sampling);
		return true;
	}
}
