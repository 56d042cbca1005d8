/*
 * Carries the user's profile between the server's JSON, the Dart side and Java serialization.
 * fromJson and fromFlutterJson read the same keys, and toMap writes those keys back out, so a map
 * built here and turned into JSON reads back to an equal object. Only username can be changed
 * after reading.
 */
package com.telnotix.hamster.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user (staff or merchant) as the server and the Flutter side describe it.
 */
public class ADMIN implements Serializable {

    private String username;
    private String avator_img;
    private String mobile;
    private String email;
    private String last_login;
    private String action_list;
    private int is_merchant;

    /** The user map LoginSync receives from Dart; it carries the server's keys. */
    public static ADMIN fromFlutterJson(JSONObject json) throws JSONException {
        return fromJson(json);
    }

    public static ADMIN fromJson(JSONObject json) throws JSONException {
        // A null object yields a null ADMIN rather than an empty one, so callers must check the
        // result.
        if (json == null) {
            return null;
        }
        ADMIN admin = new ADMIN();
        // Only opt getters run below, so absent keys give empty strings and is_merchant 0, and
        // nothing here throws.
        admin.username = json.optString("username");
        admin.avator_img = json.optString("avator_img");
        admin.mobile = json.optString("mobile");
        admin.email = json.optString("email");
        admin.last_login = json.optString("last_login");
        admin.action_list = json.optString("action_list");
        admin.is_merchant = json.optInt("is_merchant");
        return admin;
    }

    /** The same keys as fromJson, for the Flutter codec. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("avator_img", avator_img);
        map.put("mobile", mobile);
        map.put("email", email);
        map.put("last_login", last_login);
        map.put("action_list", action_list);
        // is_merchant goes in boxed as an Integer, not a String, so the receiver sees a number.
        map.put("is_merchant", is_merchant);
        return map;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvator_img() {
        return avator_img;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getLast_login() {
        return last_login;
    }

    public String getAction_list() {
        return action_list;
    }

    public int getIs_merchant() {
        return is_merchant;
    }
}
