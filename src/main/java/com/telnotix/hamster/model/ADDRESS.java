/*
 * Builds an address from JSON, where absent keys give id 0 and empty strings. Callers can edit the
 * consignee, phone and address text, but id stays as read. Being Serializable, it can be written
 * with Java serialization, as SharedPrefUtil does.
 */
package com.telnotix.hamster.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A consignee address of an order's customer: who receives, their phone and where.
 */
public class ADDRESS implements Serializable {

    private int id;
    private String consignee;
    private String mobile;
    private String address;

    public static ADDRESS fromJson(JSONObject json) {
        ADDRESS item = new ADDRESS();
        item.id = json.optInt("id");
        item.consignee = json.optString("consignee");
        item.mobile = json.optString("mobile");
        item.address = json.optString("address");
        return item;
    }

    public int getId() {
        return id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
