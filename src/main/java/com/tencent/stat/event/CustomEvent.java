/*
 * Reports a CUSTOM event named by its key ("ei"), with an optional duration ("du"), an ordered
 * argument list ("ar") and key/value properties ("kv"). The setters copy their input, so later
 * changes by the caller do not reach the event.
 */
package com.tencent.stat.event;

import android.content.Context;

import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent extends StatEvent {
	protected CustomEventProps props = new CustomEventProps();
	private long duration = -1;

	public CustomEvent(Context context, int sessionIndex, String eventIdentifier) {
		super(context, sessionIndex);
		this.props.eventKey = eventIdentifier;
	}

	@Override
	public EventType getEventType() {
		return EventType.CUSTOM;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setProperties(Properties properties) {
		if (properties != null)
			this.props.properties = (Properties) properties.clone();
	}

	public void setArguments(String[] arguments) {
		if (arguments != null)
			this.props.arguments = arguments.clone();
	}

	@Override
	public boolean fillEventData(JSONObject jsonObject) throws JSONException {
		jsonObject.put("ei", props.eventKey);
		// The default of -1 leaves "du" out; only a positive duration is written.
		if (this.duration > 0) {
			jsonObject.put("du", this.duration);
		}

		// With neither properties nor arguments, an empty "kv" object is still sent.
		if (props.properties == null && props.arguments == null) {
			jsonObject.put("kv", new JSONObject());
		}

		if (props.arguments != null) {
			JSONArray array = new JSONArray();
			for (String arg : props.arguments) {
				array.put(arg);
			}
			jsonObject.put("ar", array);
		}

		if (props.properties != null) {
			JSONObject jsonProperties = new JSONObject();
			try {
				for (Map.Entry<Object, Object> entry : props.properties.entrySet()) {
					// Keys and values are turned into strings with toString. If any entry throws,
					// the whole object is rebuilt from the Properties map with JSONObject's Map
					// constructor.
					jsonProperties.put(entry.getKey().toString(), entry.getValue().toString());
				}
			} catch (Exception e) {
				jsonProperties = new JSONObject(props.properties);
			}
			jsonObject.put("kv", jsonProperties);
		}

		return true;
	}
}
