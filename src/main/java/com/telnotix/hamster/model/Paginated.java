/*
 * Reads paging numbers from a possibly absent JSON object. A null object or absent keys leave the
 * numbers at 0, so a missing paging block reads as no items and no further page, since only more
 * equal to 1 means another page.
 */
package com.telnotix.hamster.model;

import org.json.JSONObject;

/**
 * The paging state of a list answer: total items, items in this page, and 1 while more pages follow.
 */
public class Paginated {

    private int total;
    private int count;
    private int more;

    public static Paginated fromJson(JSONObject json) {
        Paginated paginated = new Paginated();
        if (json != null) {
            paginated.total = json.optInt("total");
            paginated.count = json.optInt("count");
            paginated.more = json.optInt("more");
        }
        return paginated;
    }

    public int getTotal() {
        return total;
    }

    public int getMore() {
        return more;
    }
}
