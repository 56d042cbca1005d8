/*
 * Loads the merchant's shop info and privilege, sends shop updates, and lists regions for the area
 * pickers, all through the BaseModel post and upload calls. Every request carries the session's
 * uid and sid, and goes to shopApi when it is non-empty, else to the application's server config.
 * Answers come back through onData, which sets privilege and sellerInfo for "admin/merchant/info"
 * and replaces regions for "admin/region/list"; other actions change nothing.
 */
package core.network.api.model;

import android.content.Context;
import android.text.TextUtils;

import com.ecmoban.android.shopkeeper.coopyph.TelnoTixApplication;
import com.telnotix.hamster.model.SELLERINFO;
import com.telnotix.hamster.model.Session;

import core.common.data.api.BaseModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The merchant's shop: its info and the user's privilege on it, its updates, and the regions its
 * area is picked from. Calls go to the shop API given as shopApi, else to the app's server.
 */
public class ShopModel extends BaseModel {

    /** 0: no shop to show; 1: may view and edit its texts; 2 and more: may also change its area. */
    public int privilege;
    public SELLERINFO sellerInfo;
    /** The regions of the last "admin/region/list" answer: {"id", "name"} each. */
    public JSONArray regions = new JSONArray();

    public ShopModel(Context context) {
        super(context);
    }

    public void getShopInfo(Session session, String shopApi) {
        post(base(shopApi), "admin/merchant/info", params(session));
    }

    /**
     * Sends the shop's fields; type 1, 2 or 3 changes only the phone, address or introduction, 0
     * the category and area when set (ids above 0) and the three texts. A non-empty filePath goes
     * up as the file field fileField.
     */
    public void updateShopInfo(Session session, int categoryId, String tel, int provinceId, int cityId,
            String address, String description, int type, String shopApi, String fileField, String filePath) {
        Map<String, String> params = params(session);
        // Every field is always sent, the ids as numbers even when 0, so the server chooses which
        // ones to apply from type.
        params.put("category_id", String.valueOf(categoryId));
        params.put("seller_telephone", tel);
        params.put("province_id", String.valueOf(provinceId));
        params.put("city_id", String.valueOf(cityId));
        params.put("seller_address", address);
        params.put("seller_description", description);
        params.put("type", String.valueOf(type));
        // With an empty path the same update is a plain post; with a path it becomes an upload to
        // the same base and action.
        if (TextUtils.isEmpty(filePath)) {
            post(base(shopApi), "admin/merchant/update", params);
        } else {
            upload(base(shopApi), "admin/merchant/update", params, fileField, filePath);
        }
    }

    /** The regions under parentId; 0 gives the provinces. */
    public void getRegions(Session session, String shopApi, int parentId) {
        Map<String, String> params = params(session);
        params.put("parent_id", String.valueOf(parentId));
        post(base(shopApi), "admin/region/list", params);
    }

    /**
     * Extends the shared parameters with the session's uid and sid, so each shop call is tied to
     * the signed-in session.
     */
    private Map<String, String> params(Session session) {
        Map<String, String> params = params();
        params.put("uid", session.uid);
        params.put("sid", session.sid);
        return params;
    }

    private String base(String shopApi) {
        // An empty or null shopApi falls back to the application's server config, so callers
        // without a shop API still reach a server.
        return TextUtils.isEmpty(shopApi)
                ? ((TelnoTixApplication) mContext.getApplicationContext()).getServerConfig() : shopApi;
    }

    @Override
    protected void onData(String action, JSONObject answer) {
        if ("admin/merchant/info".equals(action)) {
            JSONObject data = answer.optJSONObject("data");
            // optInt gives 0 when "privilege" is absent, which the field's rule reads as no shop
            // to show.
            privilege = data.optInt("privilege");
            sellerInfo = SELLERINFO.fromJson(data.optJSONObject("seller_info"));
        } else if ("admin/region/list".equals(action)) {
            // Replaces the whole list, so it holds only the children of the last parentId asked
            // for; the empty initial array stands until the first answer.
            regions = answer.optJSONArray("data");
        }
    }
}
