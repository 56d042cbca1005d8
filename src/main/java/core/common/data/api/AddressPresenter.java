/*
 * Posts the order's consignee requests through BaseModel; only the list answer changes a field,
 * while select and update answers reach the listeners alone.
 */
package core.common.data.api;

import android.content.Context;

import com.telnotix.hamster.model.ADDRESS;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The consignee addresses an order may be sent to: listing them, choosing one for the order and
 * editing one.
 */
public class AddressPresenter extends BaseModel {

    public ArrayList<ADDRESS> addresses = new ArrayList<>();

    public AddressPresenter(Context context) {
        super(context);
    }

    public void loadAddressList(String orderId) {
        Map<String, String> params = params();
        params.put("order_id", orderId);
        post("admin/order/consignee/list", params);
    }

    public void selectAddress(String orderId, ADDRESS address) {
        Map<String, String> params = params();
        params.put("order_id", orderId);
        // address must not be null; its id is sent as a decimal string.
        params.put("address_id", String.valueOf(address.getId()));
        post("admin/order/operate/consignee", params);
    }

    /** Saves the address's fields and makes it the order's address. */
    public void updateAddress(String orderId, ADDRESS address) {
        Map<String, String> params = params();
        params.put("order_id", orderId);
        params.put("address_id", String.valueOf(address.getId()));
        params.put("consignee", address.getConsignee());
        params.put("mobile", address.getMobile());
        params.put("address", address.getAddress());
        // A null consignee, mobile or address value is sent as an empty string by post.
        post("admin/order/consignee/update", params);
    }

    @Override
    protected void onData(String action, JSONObject answer) {
        if ("admin/order/consignee/list".equals(action)) {
            // A new list is assigned rather than the old one cleared, so anyone still holding the
            // previous list keeps its old entries.
            addresses = new ArrayList<>();
            JSONArray data = answer.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                // optJSONObject yields null for an item that is not a JSON object, and that null
                // is what ADDRESS.fromJson receives.
                addresses.add(ADDRESS.fromJson(data.optJSONObject(i)));
            }
        }
    }
}
