/*
 * Reports a PAGE_VIEW event with the page id ("pi"), the referrer ("rf") and, when given, a
 * duration ("du").
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.common.StatCommonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PageViewEvent extends StatEvent {
	String referrer;
	String pageId;
	Long duration = null;

	public PageViewEvent(Context context, String referrer, String pageId, int sessionIndex, Long duration) {
		super(context, sessionIndex);
		this.referrer = referrer;
		this.pageId = pageId;
		this.duration = duration;
	}

	@Override
	public EventType getEventType() {
		return EventType.PAGE_VIEW;
	}

	@Override
	public boolean fillEventData(JSONObject jsonObject) throws JSONException {
		StatCommonHelper.jsonPut(jsonObject, "pi", this.pageId);
		StatCommonHelper.jsonPut(jsonObject, "rf", this.referrer);
		// Any non-null duration is written, 0 included, while CustomEvent writes only positive
		// durations.
		if (this.duration != null) {
			jsonObject.put("du", this.duration);
		}
		return true;
	}

}
