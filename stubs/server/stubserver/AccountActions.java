/*
 * The shop stub server's merchant, user, order-consignee and region actions, on the store's
 * "merchant", "privileges" (per uid), "shop_categories", "regions", "orders", "consignees" and
 * "users" (account.json, users.json).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class AccountActions {

    private AccountActions() {
    }

    static void register(final ShopStubServer server) {
        final JSONObject store = server.store;
        server.on("admin/merchant/info", form -> {
            int privilege = privilege(server, form);
            JSONObject data = new JSONObject().put("privilege", privilege);
            if (privilege > 0) {
                JSONObject merchant = store.getJSONObject("merchant");
                JSONObject info = new JSONObject(merchant.toString());
                info.put("seller_category", name(find(store, "shop_categories", merchant.optInt("category_id"))));
                info.put("seller_province", name(find(store, "regions", merchant.optInt("province_id"))));
                info.put("seller_city", name(find(store, "regions", merchant.optInt("city_id"))));
                data.put("seller_info", info);
            }
            return ShopStubServer.ok(data);
        });
        server.on("admin/merchant/update", form -> {
            int privilege = privilege(server, form);
            if (privilege == 0) {
                return ShopStubServer.fail("没有管理店铺的权限");
            }
            JSONObject merchant = store.getJSONObject("merchant");
            String tel = text(form, "seller_telephone");
            String address = text(form, "seller_address");
            String description = text(form, "seller_description");
            switch (Integer.parseInt(text(form, "type"))) {
                case 1:
                    if (!tel.matches("[0-9+\\- ]{5,20}")) {
                        return ShopStubServer.fail("联系电话格式不正确");
                    }
                    merchant.put("seller_telephone", tel);
                    break;
                case 2:
                    if (address.isEmpty()) {
                        return ShopStubServer.fail("详细地址不能为空");
                    }
                    merchant.put("seller_address", address);
                    break;
                case 3:
                    merchant.put("seller_description", description);
                    break;
                default:
                    int categoryId = Integer.parseInt(text(form, "category_id"));
                    int provinceId = Integer.parseInt(text(form, "province_id"));
                    int cityId = Integer.parseInt(text(form, "city_id"));
                    if (categoryId > 0 && find(store, "shop_categories", categoryId) == null) {
                        return ShopStubServer.fail("店铺分类不存在");
                    }
                    if (provinceId > 0 || cityId > 0) {
                        JSONObject city = find(store, "regions", cityId);
                        if (privilege < 2) {
                            return ShopStubServer.fail("没有修改所在地区的权限");
                        }
                        if (city == null || city.optInt("parent_id") != provinceId) {
                            return ShopStubServer.fail("所在地区不存在");
                        }
                    }
                    if (form.containsKey("seller_logo") && "0".equals(form.get("seller_logo_size"))) {
                        return ShopStubServer.fail("上传的图片为空");
                    }
                    if (categoryId > 0) {
                        merchant.put("category_id", categoryId);
                    }
                    if (cityId > 0) {
                        merchant.put("province_id", provinceId).put("city_id", cityId);
                    }
                    if (form.containsKey("seller_logo")) {
                        merchant.put("seller_logo", server.upload(form, "seller_logo"));
                    }
                    putIfSet(merchant, "seller_telephone", tel);
                    putIfSet(merchant, "seller_address", address);
                    putIfSet(merchant, "seller_description", description);
            }
            return ShopStubServer.ok(new JSONObject());
        });
        server.on("admin/user/userinfo", form -> {
            JSONObject user = new JSONObject(server.user(form).toString());
            user.remove("sid");
            return ShopStubServer.ok(user);
        });
        server.on("admin/user/update", form -> {
            JSONObject user = server.user(form);
            String username = text(form, "username");
            if (username.length() > 20) {
                return ShopStubServer.fail("用户名不能超过 20 个字");
            }
            if (form.containsKey("avatar_img") && "0".equals(form.get("avatar_img_size"))) {
                return ShopStubServer.fail("上传的图片为空");
            }
            boolean changed = putIfSet(user, "username", username) | putIfSet(user, "mobile", text(form, "mobile"))
                    | putIfSet(user, "email", text(form, "email"));
            if (form.containsKey("avatar_img")) {
                changed |= putIfSet(user, "avator_img", server.upload(form, "avatar_img"));
            }
            return changed ? ShopStubServer.ok(new JSONObject()) : ShopStubServer.fail("没有要修改的内容");
        });
        server.on("admin/order/consignee/list", form -> {
            JSONObject order = findBy(store.getJSONArray("orders"), "order_id", text(form, "order_id"));
            if (order == null) {
                return ShopStubServer.fail("订单不存在");
            }
            JSONArray list = new JSONArray();
            JSONArray consignees = store.getJSONArray("consignees");
            for (int i = 0; i < consignees.length(); i++) {
                JSONObject consignee = consignees.getJSONObject(i);
                if (consignee.optString("customer").equals(order.optString("customer"))
                        && consignee.optInt("id") != order.optInt("address_id")) {
                    list.put(consignee);
                }
            }
            return ShopStubServer.ok(list);
        });
        server.on("admin/order/operate/consignee", form -> {
            JSONObject order = findBy(store.getJSONArray("orders"), "order_id", text(form, "order_id"));
            JSONObject consignee = consigneeOf(store, order, form);
            if (consignee == null) {
                return ShopStubServer.fail(order == null ? "订单不存在" : "收货地址不存在");
            }
            order.put("address_id", consignee.getInt("id"));
            return ShopStubServer.ok(new JSONObject());
        });
        server.on("admin/order/consignee/update", form -> {
            JSONObject order = findBy(store.getJSONArray("orders"), "order_id", text(form, "order_id"));
            JSONObject consignee = consigneeOf(store, order, form);
            if (consignee == null) {
                return ShopStubServer.fail(order == null ? "订单不存在" : "收货地址不存在");
            }
            if (text(form, "consignee").isEmpty() || text(form, "address").isEmpty()) {
                return ShopStubServer.fail("收货人和详细地址不能为空");
            }
            if (!text(form, "mobile").matches("1[0-9]{10}")) {
                return ShopStubServer.fail("手机号码格式不正确");
            }
            consignee.put("consignee", text(form, "consignee")).put("mobile", text(form, "mobile"))
                    .put("address", text(form, "address"));
            order.put("address_id", consignee.getInt("id"));
            return ShopStubServer.ok(new JSONObject());
        });
        server.on("admin/region/list", form -> {
            JSONArray list = new JSONArray();
            JSONArray regions = store.getJSONArray("regions");
            for (int i = 0; i < regions.length(); i++) {
                JSONObject region = regions.getJSONObject(i);
                if (text(form, "parent_id").equals(region.optString("parent_id"))) {
                    list.put(new JSONObject().put("id", region.getInt("id")).put("name", region.getString("name")));
                }
            }
            return ShopStubServer.ok(list);
        });
    }

    private static int privilege(ShopStubServer server, Map<String, String> form) {
        return server.store.optJSONObject("privileges").optInt(form.get("uid"));
    }

    private static String text(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value.trim();
    }

    private static boolean putIfSet(JSONObject record, String key, String value) throws Exception {
        if (value.isEmpty()) {
            return false;
        }
        record.put(key, value);
        return true;
    }

    private static JSONObject find(JSONObject store, String list, int id) {
        return findBy(store.optJSONArray(list), "id", String.valueOf(id));
    }

    private static JSONObject findBy(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optString(key).equals(value)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static String name(JSONObject record) {
        return record == null ? "" : record.optString("name");
    }

    /** The order's customer's consignee the form's address_id names, or null. */
    private static JSONObject consigneeOf(JSONObject store, JSONObject order, Map<String, String> form) throws Exception {
        JSONObject consignee = findBy(store.getJSONArray("consignees"), "id", text(form, "address_id"));
        if (order == null || consignee == null || !consignee.optString("customer").equals(order.optString("customer"))) {
            return null;
        }
        return consignee;
    }
}
