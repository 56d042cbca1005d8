/*
 * Maps one region object from a coupon's JSON to its id and name. Keys absent from the object read
 * as empty strings through optString.
 */
package com.telnotix.hamster.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A region a coupon can exclude from free shipping: id and name.
 */
public class ACT implements Serializable {

    private String region_id = "";
    private String region_name = "";

    public static ACT fromJson(JSONObject json) {
        ACT act = new ACT();
        act.region_id = json.optString("region_id");
        act.region_name = json.optString("region_name");
        return act;
    }

    public String getRegion_id() {
        return region_id;
    }

    public String getRegion_name() {
        return region_name;
    }
}
