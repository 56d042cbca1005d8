/*
 * Converts a brand between JSON and a Serializable object. toJson writes exactly the keys fromJson
 * reads, so a brand survives a round trip, and absent keys read as empty strings.
 */
package com.telnotix.hamster.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A goods brand: id and name.
 */
public class Brand implements Serializable {

    private String brand_id = "";
    private String brand_name = "";

    public static Brand fromJson(JSONObject json) throws JSONException {
        Brand brand = new Brand();
        brand.brand_id = json.optString("brand_id");
        brand.brand_name = json.optString("brand_name");
        return brand;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("brand_id", brand_id).put("brand_name", brand_name);
    }

    public String getBrandId() {
        return brand_id;
    }
}
