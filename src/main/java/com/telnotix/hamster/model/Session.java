/*
 * Holds uid and sid in public fields, with one shared instance from getInstance. fromJson requires
 * both keys and returns a separate object, leaving the shared instance untouched.
 */
package com.telnotix.hamster.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's session: uid and sid.
 */
public class Session {

    private static final Session INSTANCE = new Session();

    public String uid = "";
    public String sid = "";

    public static Session getInstance() {
        return INSTANCE;
    }

    public static Session fromJson(JSONObject json) throws JSONException {
        Session session = new Session();
        session.uid = json.getString("uid");
        session.sid = json.getString("sid");
        return session;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
