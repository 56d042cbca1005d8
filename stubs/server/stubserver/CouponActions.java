/*
 * The shop stub server's goods, category, rank and coupon actions, on the store's "goods",
 * "goods_categories", "user_ranks", "coupon_regions" and "coupons" (coupons.json).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class CouponActions {

    /** The form fields a coupon add or update stores. */
    private static final String[] COUPON_FIELDS = {"promotion_type", "coupon_name", "coupon_title", "coupon_total",
            "user_limit", "coupon_money", "request_min_amount", "start_date", "end_date", "usable_range",
            "usable_range_ids", "get_min_amount", "get_range", "get_range_ids", "rank_id", "not_freeship_area",
            "remark"};

    private CouponActions() {
    }

    static void register(final ShopStubServer server) {
        final JSONObject store = server.store;
        server.on("admin/goods/list", form -> {
            String keywords = form.getOrDefault("keywords", "");
            JSONArray matching = new JSONArray();
            JSONArray goods = store.getJSONArray("goods");
            for (int i = 0; i < goods.length(); i++) {
                if (goods.getJSONObject(i).getString("goods_name").contains(keywords)) {
                    matching.put(goods.getJSONObject(i));
                }
            }
            int page = Math.max(1, intOf(form.get("page"), 1));
            int count = Math.max(1, intOf(form.get("count"), 10));
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * count; i < Math.min(page * count, matching.length()); i++) {
                data.put(matching.get(i));
            }
            return ShopStubServer.ok(data).put("paginated", new JSONObject().put("total", matching.length())
                    .put("count", data.length()).put("more", page * count < matching.length() ? 1 : 0));
        });
        server.on("admin/goods/category/list", form -> ShopStubServer.ok(store.getJSONArray("goods_categories")));
        server.on("admin/user/rank/list", form -> ShopStubServer.ok(store.getJSONArray("user_ranks")));
        server.on("admin/coupon/regions", form -> ShopStubServer.ok(store.getJSONArray("coupon_regions")));
        server.on("admin/coupon/add", form -> {
            if (form.getOrDefault("coupon_name", "").isEmpty()) {
                return ShopStubServer.fail("优惠券名称不能为空");
            }
            JSONArray coupons = store.getJSONArray("coupons");
            int next = 1;
            for (int i = 0; i < coupons.length(); i++) {
                next = Math.max(next, coupons.getJSONObject(i).getInt("coupon_id") + 1);
            }
            JSONObject coupon = fill(new JSONObject().put("coupon_id", String.valueOf(next))
                    .put("gift_items", new JSONArray()), form);
            coupons.put(coupon);
            return ShopStubServer.ok(new JSONObject().put("coupon_id", coupon.getString("coupon_id")));
        });
        server.on("admin/coupon/update", form -> {
            JSONObject coupon = find(store, form.get("coupon_id"));
            if (coupon == null) {
                return ShopStubServer.fail("优惠券不存在");
            }
            fill(coupon, form);
            return ShopStubServer.ok(new JSONObject().put("coupon_id", coupon.getString("coupon_id")));
        });
        server.on("admin/coupon/delete", form -> {
            JSONArray coupons = store.getJSONArray("coupons");
            for (int i = 0; i < coupons.length(); i++) {
                if (coupons.getJSONObject(i).getString("coupon_id").equals(form.get("coupon_id"))) {
                    coupons.remove(i);
                    return ShopStubServer.ok(new JSONObject());
                }
            }
            return ShopStubServer.fail("优惠券不存在");
        });
        server.on("admin/coupon/detail", form -> {
            JSONObject coupon = find(store, form.get("coupon_id"));
            if (coupon == null) {
                return ShopStubServer.fail("优惠券不存在");
            }
            JSONObject detail = new JSONObject(coupon.toString());
            detail.put("usable_range_list", rangeList(store, coupon.optString("usable_range"),
                    coupon.optString("usable_range_ids")));
            detail.put("get_range_list", rangeList(store, coupon.optString("get_range"),
                    coupon.optString("get_range_ids")));
            List<String> rankIds = ids(coupon.optString("rank_id"));
            JSONArray ranks = new JSONArray();
            JSONArray allRanks = store.getJSONArray("user_ranks");
            for (int i = 0; i < allRanks.length(); i++) {
                JSONObject rank = new JSONObject(allRanks.getJSONObject(i).toString());
                ranks.put(rank.put("is_checked", rankIds.contains(rank.getString("rank_id")) ? "1" : "0"));
            }
            detail.put("user_rank_list", ranks);
            detail.put("not_freeship_list", pick(store.getJSONArray("coupon_regions"), "region_id",
                    ids(coupon.optString("not_freeship_area"))));
            return ShopStubServer.ok(detail);
        });
    }

    private static JSONObject fill(JSONObject coupon, Map<String, String> form) throws Exception {
        for (String field : COUPON_FIELDS) {
            if (form.containsKey(field)) {
                coupon.put(field, form.get(field));
            }
        }
        return coupon;
    }

    private static JSONObject find(JSONObject store, String couponId) throws Exception {
        JSONArray coupons = store.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("coupon_id").equals(couponId)) {
                return coupons.getJSONObject(i);
            }
        }
        return null;
    }

    /** The categories or goods a range word and its ids name. */
    private static JSONArray rangeList(JSONObject store, String range, String ids) throws Exception {
        if ("bycategory".equals(range)) {
            return pick(store.getJSONArray("goods_categories"), "cat_id", ids(ids));
        } else if ("bygoods".equals(range)) {
            return pick(store.getJSONArray("goods"), "goods_id", ids(ids));
        }
        return new JSONArray();
    }

    private static JSONArray pick(JSONArray all, String idField, List<String> ids) throws Exception {
        JSONArray picked = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (ids.contains(all.getJSONObject(i).getString(idField))) {
                picked.put(all.getJSONObject(i));
            }
        }
        return picked;
    }

    private static List<String> ids(String joined) {
        return Arrays.asList(joined.split(","));
    }

    private static int intOf(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
