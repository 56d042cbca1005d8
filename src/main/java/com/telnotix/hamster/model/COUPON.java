/*
 * Wraps a coupon's JSON object. Scalar fields are read from the kept object on every getter call,
 * while the rank, gift and region arrays are turned into typed lists once, in fromJson. Getters
 * return an empty string for absent keys, and a missing array leaves its list empty. Unlike its
 * item types, the class is not Serializable.
 */
package com.telnotix.hamster.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A coupon's detail as the coupon screens show it: its texts and amounts, dates, act type,
 * range words ("all", "bycategory", "bygoods"), ranks, gifts and no-freeship regions.
 */
public class COUPON {

    /**
     * Starts as an empty object, so every getter on a coupon not built by fromJson returns an
     * empty string instead of failing.
     */
    private JSONObject json = new JSONObject();
    private ArrayList<USERRANK> user_rank_list = new ArrayList<>();
    private ArrayList<GiftItem> gift_items = new ArrayList<>();
    private ArrayList<ACT> not_freeship_list = new ArrayList<>();

    public static COUPON fromJson(JSONObject json) throws JSONException {
        COUPON coupon = new COUPON();
        coupon.json = json;
        JSONArray ranks = json.optJSONArray("user_rank_list");
        // The null check sits in the loop condition, so an absent array runs zero times. An
        // element that is not an object makes getJSONObject throw, and fromJson fails as a whole.
        for (int i = 0; ranks != null && i < ranks.length(); i++) {
            coupon.user_rank_list.add(USERRANK.fromJson(ranks.getJSONObject(i)));
        }
        JSONArray gifts = json.optJSONArray("gift_items");
        for (int i = 0; gifts != null && i < gifts.length(); i++) {
            coupon.gift_items.add(GiftItem.fromJson(gifts.getJSONObject(i)));
        }
        JSONArray regions = json.optJSONArray("not_freeship_list");
        for (int i = 0; regions != null && i < regions.length(); i++) {
            coupon.not_freeship_list.add(ACT.fromJson(regions.getJSONObject(i)));
        }
        return coupon;
    }

    /**
     * Each getter reads the kept JSON every time, so later changes to that object show through,
     * and numeric values come back in string form.
     */
    public String getCoupon_id() { return json.optString("coupon_id"); }
    public String getAct_name() { return json.optString("act_name"); }
    public String getAct_type() { return json.optString("act_type"); }
    public String getAct_type_ext() { return json.optString("act_type_ext"); }
    public String getStart_date() { return json.optString("start_date"); }
    public String getEnd_date() { return json.optString("end_date"); }
    public String getMin_amount() { return json.optString("min_amount"); }
    public String getMax_amount() { return json.optString("max_amount"); }
    public String getCoupon_name() { return json.optString("coupon_name"); }
    public String getCoupon_title() { return json.optString("coupon_title"); }
    public String getCoupon_total() { return json.optString("coupon_total"); }
    public String getUser_limit() { return json.optString("user_limit"); }
    public String getCoupon_money() { return json.optString("coupon_money"); }
    public String getRequest_min_amount() { return json.optString("request_min_amount"); }
    public String getGet_min_amount() { return json.optString("get_min_amount"); }
    public String getRemark() { return json.optString("remark"); }
    public String getUsable_range() { return json.optString("usable_range"); }
    public String getGet_range() { return json.optString("get_range"); }
    public String getNot_freeship_area() { return json.optString("not_freeship_area"); }

    /**
     * The list returned is the coupon's own, so adding to it or removing from it changes the
     * coupon; the same holds for the gift and region lists.
     */
    public ArrayList<USERRANK> getUser_rank_list() {
        return user_rank_list;
    }

    public ArrayList<GiftItem> getGift_items() {
        return gift_items;
    }

    public ArrayList<ACT> getNot_freeship_list() {
        return not_freeship_list;
    }
}
