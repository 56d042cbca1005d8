/*
 * Sends coupon requests through BaseModel and fills its public fields from successful answers
 * before the listeners hear of them. Add and update share couponParams, which matches a fixed list
 * of form names to their arguments by position. A detail answer fills the coupon and, according to
 * each range's type, either the category list or the goods list of that range; rank and region
 * answers replace their lists. Answers to delete, add and update change no field.
 */
package core.biz.api.model;

import android.content.Context;

import com.telnotix.hamster.model.ACT;
import com.telnotix.hamster.model.CATEGORY;
import com.telnotix.hamster.model.COUPON;
import com.telnotix.hamster.model.GOODS;
import com.telnotix.hamster.model.USERRANK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import core.common.data.api.BaseModel;

/**
 * A shop's coupons: detail, add, update and delete ("admin/coupon/*"), and the member ranks
 * ("admin/user/rank/list") and regions ("admin/coupon/regions") a coupon can name.
 */
public class CouponManager extends BaseModel {

    public static final String ADD = "admin/coupon/add";
    public static final String UPDATE = "admin/coupon/update";
    public static final String DELETE = "admin/coupon/delete";
    public static final String DETAIL = "admin/coupon/detail";
    public static final String RANKS = "admin/user/rank/list";
    public static final String REGIONS = "admin/coupon/regions";

    /** The loaded coupon, and the goods or categories of its usable and voucher ranges. */
    public COUPON detail;
    public ArrayList<CATEGORY> categories = new ArrayList<>();
    public ArrayList<GOODS> goods = new ArrayList<>();
    public ArrayList<CATEGORY> voucherCategories = new ArrayList<>();
    public ArrayList<GOODS> voucherGoods = new ArrayList<>();
    public ArrayList<USERRANK> ranks = new ArrayList<>();
    public ArrayList<ACT> regions = new ArrayList<>();

    public CouponManager(Context context) {
        super(context);
    }

    /**
     * Takes an int id, while delete takes the id as a string; both are sent in the same
     * "coupon_id" field.
     */
    public void loadCouponDetail(int couponId) {
        Map<String, String> params = params();
        params.put("coupon_id", String.valueOf(couponId));
        post(DETAIL, params);
    }

    public void addCoupon(String promotionType, String couponName, String couponTitle, String couponTotal,
                          String userLimit, String couponMoney, String threshold, String startDate, String endDate,
                          String usableRangeType, String usableRangeIds, String getMinAmount, String getRangeType,
                          String getRangeIds, String rankId, String notFreeshipArea, String remark) {
        // Passes null as the coupon id, and couponParams leaves that field out of the form
        // entirely.
        post(ADD, couponParams(promotionType, null, couponName, couponTitle, couponTotal, userLimit, couponMoney,
                threshold, startDate, endDate, usableRangeType, usableRangeIds, getMinAmount, getRangeType,
                getRangeIds, rankId, notFreeshipArea, remark));
    }

    public void updateCoupon(String promotionType, String couponId, String couponName, String couponTitle,
                             String couponTotal, String userLimit, String couponMoney, String threshold,
                             String startDate, String endDate, String usableRangeType, String usableRangeIds,
                             String getMinAmount, String getRangeType, String getRangeIds, String rankId,
                             String notFreeshipArea, String remark) {
        post(UPDATE, couponParams(promotionType, couponId, couponName, couponTitle, couponTotal, userLimit,
                couponMoney, threshold, startDate, endDate, usableRangeType, usableRangeIds, getMinAmount,
                getRangeType, getRangeIds, rankId, notFreeshipArea, remark));
    }

    /**
     * coupon_id is sent as given; a null becomes an empty string in post.
     */
    public void deleteCoupon(String couponId) {
        Map<String, String> params = params();
        params.put("coupon_id", couponId);
        post(DELETE, params);
    }

    public void loadRanks() {
        post(RANKS, params());
    }

    public void loadRegions() {
        post(REGIONS, params());
    }

    /**
     * values must follow the order of names and hold at least 18 entries; the value at position i
     * is sent under names[i]. Example: the argument named threshold sits at index 7 and goes out
     * as "request_min_amount", and usableRangeType goes out as "usable_range".
     */
    private Map<String, String> couponParams(String... values) {
        String[] names = {"promotion_type", "coupon_id", "coupon_name", "coupon_title", "coupon_total",
                "user_limit", "coupon_money", "request_min_amount", "start_date", "end_date", "usable_range",
                "usable_range_ids", "get_min_amount", "get_range", "get_range_ids", "rank_id",
                "not_freeship_area", "remark"};
        Map<String, String> params = params();
        for (int i = 0; i < names.length; i++) {
            // Only a null coupon_id is dropped; any other null is kept and later sent as an empty
            // string by post.
            if (values[i] != null || i != 1) {
                params.put(names[i], values[i]);
            }
        }
        return params;
    }

    @Override
    protected void onData(String action, JSONObject answer) throws JSONException {
        if (DETAIL.equals(action)) {
            // getJSONObject throws when "data" is missing or is not an object, and BaseModel then
            // reports the call as failed.
            JSONObject data = answer.getJSONObject("data");
            detail = COUPON.fromJson(data);
            readRange(data.optJSONArray("usable_range_list"), detail.getUsable_range(), categories, goods);
            readRange(data.optJSONArray("get_range_list"), detail.getGet_range(), voucherCategories, voucherGoods);
        } else if (RANKS.equals(action)) {
            // Rank and region answers each replace their whole list; a missing data array leaves
            // the list empty.
            ranks.clear();
            JSONArray data = answer.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                ranks.add(USERRANK.fromJson(data.getJSONObject(i)));
            }
        } else if (REGIONS.equals(action)) {
            regions.clear();
            JSONArray data = answer.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                regions.add(ACT.fromJson(data.getJSONObject(i)));
            }
        }
    }

    private static void readRange(JSONArray list, String range, ArrayList<CATEGORY> categoryList,
                                  ArrayList<GOODS> goodsList) throws JSONException {
        // Clears both lists first, so entries from an earlier coupon never remain when a new
        // detail arrives.
        categoryList.clear();
        goodsList.clear();
        for (int i = 0; list != null && i < list.length(); i++) {
            // Only "bycategory" fills categoryList and only "bygoods" fills goodsList; any other
            // range type, or a null one, leaves both lists empty.
            if ("bycategory".equals(range)) {
                categoryList.add(CATEGORY.fromJson(list.getJSONObject(i)));
            } else if ("bygoods".equals(range)) {
                goodsList.add(GOODS.fromJson(list.getJSONObject(i)));
            }
        }
    }
}
