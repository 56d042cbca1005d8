/*
 * Reports an ADDITION event whose data is the configured QQ value under "qq", plus every entry of
 * a caller-supplied map written as a top-level JSON key. The map is kept by reference, not copied.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.common.StatCommonHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionEvent extends StatEvent {
	Map<String, ?> properties = null;

	public AdditionEvent(Context context, int sessionIndex, Map<String, ?> properties) {
		super(context, sessionIndex);
		this.properties = properties;
	}

	@Override
	public EventType getEventType() {
		return EventType.ADDITION;
	}

	@Override
	public boolean fillEventData(JSONObject jsonObject) throws JSONException {
		StatCommonHelper.jsonPut(jsonObject, "qq", StatConfig.getQQ());
		if (properties != null && properties.size() > 0) {
			for (Map.Entry<String,?> entry : properties.entrySet()) {
				// fillJson calls this after writing the common fields, so a map key such as "ts"
				// replaces the common value with the same name.
				jsonObject.put(entry.getKey(), entry.getValue());
			}
		}

		return true;
	}
}
