/*
 * Reports a SESSION_ENV event with the device user type, an optional config object ("cfg"), and
 * the environment fields that EnvironmentInfo adds to the same JSON object.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.common.EnvironmentInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEnvEvent extends StatEvent {
	private EnvironmentInfo envInfo = null;

	public SessionEnvEvent(Context context, int sessionIndex, JSONObject cfg) {
		super(context, sessionIndex);
		// The environment is captured at construction, not when the event is written.
		envInfo = new EnvironmentInfo(context);
		config = cfg;
	}

	private JSONObject config = null;

	@Override
	public EventType getEventType() {
		return EventType.SESSION_ENV;
	}

	@Override
	public boolean fillEventData(JSONObject jsonObject) throws JSONException {
		if (this.deviceInfo != null) {
			// fillJson has already written "ut" from the same device info, so this writes the same
			// value again.
			jsonObject.put("ut", this.deviceInfo.getUserType());
		}
		if (config != null) {
			jsonObject.put("cfg", config);
		}
		envInfo.encode(jsonObject);
		return true;
	}
}
