/*
 * Reads the merchant's shop profile from JSON into fixed fields exposed through getters. It never
 * fails, because a null object is swapped for an empty one and every key is read with an opt
 * getter. review_status stays a string, so comparisons against its states must use "1", "2" and
 * "3".
 */
package com.telnotix.hamster.model;

import org.json.JSONObject;

/**
 * The merchant's shop as "admin/merchant/info" describes it; review_status 1 waits for review,
 * 2 failed it, 3 passed it.
 */
public class SELLERINFO {

    private int id;
    private String seller_name;
    private String seller_logo;
    private String seller_telephone;
    private String seller_province;
    private String seller_city;
    private String seller_address;
    private String seller_category;
    private String seller_description;
    private String review_status;

    public static SELLERINFO fromJson(JSONObject json) {
        SELLERINFO info = new SELLERINFO();
        if (json == null) {
            // With the empty object, every string field becomes "" and id becomes 0, so callers
            // get a usable object instead of null.
            json = new JSONObject();
        }
        // id is read as an int, so a missing or non-numeric value gives 0.
        info.id = json.optInt("id");
        info.seller_name = json.optString("seller_name");
        info.seller_logo = json.optString("seller_logo");
        info.seller_telephone = json.optString("seller_telephone");
        info.seller_province = json.optString("seller_province");
        info.seller_city = json.optString("seller_city");
        info.seller_address = json.optString("seller_address");
        info.seller_category = json.optString("seller_category");
        info.seller_description = json.optString("seller_description");
        info.review_status = json.optString("review_status");
        return info;
    }

    public int getId() {
        return id;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public String getSeller_logo() {
        return seller_logo;
    }

    public String getSeller_telephone() {
        return seller_telephone;
    }

    public String getSeller_province() {
        return seller_province;
    }

    public String getSeller_city() {
        return seller_city;
    }

    public String getSeller_address() {
        return seller_address;
    }

    public String getSeller_category() {
        return seller_category;
    }

    public String getSeller_description() {
        return seller_description;
    }

    public String getReview_status() {
        return review_status;
    }
}
