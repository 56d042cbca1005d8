/*
 * Holds the fields sent with every log report in one shared instance. toString writes them as
 * JSON.
 */
package com.pelvador.logmanager;

import org.json.JSONObject;

/**
 * The fields every log report carries; toString gives them as the player's log params.
 */
public final class LogInfo {

    private static final LogInfo INSTANCE = new LogInfo();

    public String client = "android";
    public String roomId = "";

    private LogInfo() {
    }

    public static LogInfo getInstance() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        try {
            // With the defaults this gives {"client":"android","room_id":""}.
            return new JSONObject().put("client", client).put("room_id", roomId).toString();
        } catch (Exception e) {
            // If building the JSON throws, an empty string is logged in place of the fields.
            return "";
        }
    }
}
