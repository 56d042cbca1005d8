/*
 * Converts a category between JSON and a Serializable object. toJson writes exactly the cat_id and
 * cat_name keys fromJson reads, so a category survives a round trip, and absent keys read as empty
 * strings.
 */
package com.telnotix.hamster.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A goods category: id and name.
 */
public class CATEGORY implements Serializable {

    private String cat_id = "";
    private String cat_name = "";

    public static CATEGORY fromJson(JSONObject json) throws JSONException {
        CATEGORY category = new CATEGORY();
        category.cat_id = json.optString("cat_id");
        category.cat_name = json.optString("cat_name");
        return category;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("cat_id", cat_id).put("cat_name", cat_name);
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }
}
