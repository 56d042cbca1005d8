/*
 * Reads a member rank from JSON. is_checked defaults to "0" when the key is absent, so only a
 * coupon detail that sends "1" marks a rank as chosen, and plain rank lists read as unchecked.
 */
package com.telnotix.hamster.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A member rank: id, name and, in a coupon's detail, "1" when the coupon is given to it.
 */
public class USERRANK implements Serializable {

    private String rank_id = "";
    private String rank_name = "";
    private String is_checked = "0";

    public static USERRANK fromJson(JSONObject json) {
        USERRANK rank = new USERRANK();
        rank.rank_id = json.optString("rank_id");
        rank.rank_name = json.optString("rank_name");
        rank.is_checked = json.optString("is_checked", "0");
        return rank;
    }

    public String getRank_id() {
        return rank_id;
    }

    public String getRank_name() {
        return rank_name;
    }

    public String getIs_checked() {
        return is_checked;
    }
}
