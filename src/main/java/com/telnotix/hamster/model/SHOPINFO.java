/*
 * Reads the shop from JSON, where id is mandatory. getString throws JSONException when id is
 * absent, while the name and logo fall back to empty strings.
 */
package com.telnotix.hamster.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The merchant's shop as the Flutter side sends it (MerchantInfoSync); "id" is required.
 */
public class SHOPINFO implements Serializable {

    private String id;
    private String seller_name;
    private String seller_logo;

    public static SHOPINFO fromJson(JSONObject json) throws JSONException {
        SHOPINFO info = new SHOPINFO();
        info.id = json.getString("id");
        info.seller_name = json.optString("seller_name");
        info.seller_logo = json.optString("seller_logo");
        return info;
    }

    public String getId() {
        return id;
    }

    public String getSeller_name() {
        return seller_name;
    }
}
