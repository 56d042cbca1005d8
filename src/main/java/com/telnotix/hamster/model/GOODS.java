/*
 * Converts a goods item between JSON and a Serializable object. It also carries checked and price,
 * which neither fromJson nor toJson touches, so those two are lost through JSON but kept through
 * Java serialization.
 */
package com.telnotix.hamster.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One goods item of the shop: id, name, prices and image. checked and price are what the gift
 * picker marks on it (price being a gift price the user entered).
 */
public class GOODS implements Serializable {

    private String id = "";
    private String name = "";
    private String shop_price = "";
    private String gift_price = "";
    private PHOTO img = new PHOTO();
    private boolean checked;
    private String price = "";

    public static GOODS fromJson(JSONObject json) throws JSONException {
        GOODS goods = new GOODS();
        // Prefers goods_id and falls back to id when goods_id is absent. For example,
        // {"goods_id":"5","id":"7"} gives "5", {"id":"7"} gives "7", and neither key gives "". The
        // name uses the same rule.
        goods.id = json.optString("goods_id", json.optString("id"));
        goods.name = json.optString("goods_name", json.optString("name"));
        goods.shop_price = json.optString("shop_price");
        goods.gift_price = json.optString("gift_price");
        // PHOTO.fromJson turns an absent img into an empty photo, so img is never null.
        goods.img = PHOTO.fromJson(json.optJSONObject("img"));
        return goods;
    }

    public JSONObject toJson() throws JSONException {
        // Writes only the goods_ key names, which fromJson reads first, so a written item reads
        // back the same.
        return new JSONObject().put("goods_id", id).put("goods_name", name).put("shop_price", shop_price)
                .put("gift_price", gift_price).put("img", img.toJson());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShop_price() {
        return shop_price;
    }

    public String getGift_price() {
        return gift_price;
    }

    public PHOTO getImg() {
        return img;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
