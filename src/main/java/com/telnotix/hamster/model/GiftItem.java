/*
 * Holds an immutable gift goods entry, where the JSON key price maps to price and shop_price maps
 * to normalPrice. toJson writes the same keys fromJson reads, so an item read and written back
 * keeps every value.
 */
package com.telnotix.hamster.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A goods item given as a coupon gift: its id, name, the price shown, the normal price and thumb.
 */
public class GiftItem implements Serializable {

    private final String id;
    private final String name;
    private final String price;
    private final String normalPrice;
    private final String thumb;

    public GiftItem(String id, String name, String price, String normalPrice, String thumb) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.normalPrice = normalPrice;
        this.thumb = thumb;
    }

    public static GiftItem fromJson(JSONObject json) throws JSONException {
        // Absent keys become empty strings, so the constructor never receives null from here.
        return new GiftItem(json.optString("goods_id"), json.optString("goods_name"), json.optString("price"),
                json.optString("shop_price"), json.optString("thumb"));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("goods_id", id).put("goods_name", name).put("price", price)
                .put("shop_price", normalPrice).put("thumb", thumb);
    }

    public String getName() {
        return name;
    }
}
