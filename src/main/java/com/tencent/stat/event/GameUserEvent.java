/*
 * Reports an MTA_GAME_USER event with the world name ("wod"), account ("gid") and level ("lev")
 * taken from a copy of the game user made at construction.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatGameUser;
import com.tencent.stat.common.StatCommonHelper;

import org.json.JSONObject;

public class GameUserEvent extends StatEvent {
	private StatGameUser gameUser = null;

	public GameUserEvent(Context context, int sessionIndex, StatGameUser gameUser) {
		super(context, sessionIndex);
		// gameUser must not be null, since clone() is called on it here.
		this.gameUser = gameUser.clone();
	}

	@Override
	public EventType getEventType() {
		return EventType.MTA_GAME_USER;
	}

	@Override
	public boolean fillEventData(JSONObject jsonObject){
		// Returns false and writes none of the user fields when clone() gave null.
		if(this.gameUser == null){
			return false;
		}
		StatCommonHelper.jsonPut(jsonObject, "wod", this.gameUser.getWorldName());
		StatCommonHelper.jsonPut(jsonObject, "gid", this.gameUser.getAccount());
		StatCommonHelper.jsonPut(jsonObject, "lev", this.gameUser.getLevel());
		return true;
	}

}
