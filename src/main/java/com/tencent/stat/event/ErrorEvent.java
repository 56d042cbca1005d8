/*
 * Reports an ERROR event carrying error text ("er") and an integer error type ("ea"). One
 * constructor turns a throwable into stack-trace text, and the other takes a message and shortens
 * it to a length limit.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.common.StatCommonHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorEvent extends StatEvent { 
	private String errorMessage;
	private int errorType;
	private int maxStackDepth = 100;

	public ErrorEvent(Context context, int sessionIndex, int errorType, Throwable throwable) {
		super(context, sessionIndex);
		// With a null throwable, both errorMessage and errorType keep their defaults of null and
		// 0.
		if (throwable != null) {
			// The wrapper's own frames are this constructor's call site, and printStackTrace
			// prints the given throwable under it as the cause.
			Throwable wrapper = new Throwable(throwable);
			try {
				StackTraceElement[] elements = wrapper.getStackTrace();
				// Only the wrapper's frames are capped. Example: with 150 frames, frames 0 to 99
				// are kept.
				if (elements != null && elements.length > maxStackDepth) {
					StackTraceElement[] newElements = new StackTraceElement[maxStackDepth];
					for(int i = 0; i < maxStackDepth; i++) {  
						newElements[i] = elements[i];  
					}  
					wrapper.setStackTrace(newElements);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
			StringWriter stringWriter = new StringWriter();
			PrintWriter writer = new PrintWriter(stringWriter);
			wrapper.printStackTrace(writer);
			this.errorMessage = stringWriter.toString();
			this.errorType = errorType;
			writer.close();
		}
	}

	public ErrorEvent(Context context, int sessionIndex, String message, int errorType, int limit) {
		super(context, sessionIndex);
		if (message != null) {
			// A limit of 0 or less falls back to StatConfig's maximum report length. Example:
			// limit 10 with a 25-character message keeps its first 10 characters.
			if (limit <= 0) {
				limit = StatConfig.getMaxReportEventLength();
			}
			if (message.length() <= limit) {
				this.errorMessage = message;
			} else {
				this.errorMessage = message.substring(0, limit);
			}
		}
		this.errorType = errorType;
	}

	@Override
	public EventType getEventType() {
		return EventType.ERROR;
	}

	/**
	 * StatEvent stores timestamps in seconds, so a replacement should be given in seconds too.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public boolean fillEventData(JSONObject jsonObject) throws JSONException {
		StatCommonHelper.jsonPut(jsonObject, "er", errorMessage);
		jsonObject.put("ea", errorType);
		return true;
	}
}
