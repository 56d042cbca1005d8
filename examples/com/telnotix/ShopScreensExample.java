/*
 * Drives the shopkeeper screens in Robolectric against a stub shop server, printing what each
 * screen and the server store show. It reads the shop screen, edits the phone through
 * ShopEditActivity, renames the user and sets a gesture lock from the customer center, then picks
 * a consignee address for an order. Screens load their data asynchronously, so each step waits
 * with await before it reads or clicks. Each activity that a click starts is fetched with
 * ScreenKit.next. The stub server is stopped at the end.
 */
package com.telnotix;

import static com.telnotix.hamster.activity.ScreenKit.await;
import static com.telnotix.hamster.activity.ScreenKit.next;
import static com.telnotix.hamster.activity.ScreenKit.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.hamster.activity.ChangeUsernameActivity;
import com.telnotix.hamster.activity.CustomerAddressListActivity;
import com.telnotix.hamster.activity.CustomerCenterActivity;
import com.telnotix.hamster.activity.ScreenKit;
import com.telnotix.hamster.activity.ShopActivity;
import com.telnotix.hamster.activity.ShopEditActivity;
import com.telnotix.hamster.lock.LockFStartActivity;
import com.telnotix.hamster.model.ADDRESS;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.ShopStubServer;

/** The shop, customer-center and consignee-address screens against the stub shop server. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensExample {

    @Test
    public void run() throws Exception {
        // Starts the stub server and stores a login for uid 1. The returned server's store is read
        // later to show that edits reached it.
        ShopStubServer server = ScreenKit.login("1", "sid-merchant", "店主");
        System.out.println("stub shop server started; login stored for uid 1 (店主)");

        final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The name label stays empty until the shop data arrives, so reading earlier would print
        // blanks.
        await(() -> !text(shop, R.id.tv_name).isEmpty());
        System.out.println("shop screen: name=" + text(shop, R.id.tv_name) + ", phone=" + text(shop, R.id.tv_phone)
                + ", category=" + text(shop, R.id.tv_shop_category) + ", area=" + text(shop, R.id.tv_shop_area)
                + ", address=" + text(shop, R.id.tv_shop_address) + ", introduction=" + text(shop, R.id.tv_shop_introduction));

        shop.findViewById(R.id.edit_phone).performClick();
        final ShopEditActivity edit = next(shop, ShopEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_content)).setText("021-66668888");
        edit.findViewById(R.id.btn_save).performClick();
        // Waiting for the new number on the shop screen shows that the save reached the server and
        // the shop screen reloaded its data.
        await(() -> text(shop, R.id.tv_phone).equals("021-66668888"));
        System.out.println("phone edited through ShopEditActivity; reloaded phone=" + text(shop, R.id.tv_phone));

        // The controller is kept so that the center can be paused and resumed after the lock is
        // set.
        ActivityController<CustomerCenterActivity> controller =
                Robolectric.buildActivity(CustomerCenterActivity.class).setup();
        final CustomerCenterActivity center = controller.get();
        await(() -> !text(center, R.id.tv_center_name).isEmpty());
        System.out.println("customer center: name=" + text(center, R.id.tv_center_name) + ", phone="
                + text(center, R.id.customercenter_phone) + ", email=" + text(center, R.id.customercenter_email)
                + ", last login=" + text(center, R.id.tv_center_last_login) + ", gesture lock=" + text(center, R.id.tv_state));

        center.findViewById(R.id.ll_center_name).performClick();
        final ChangeUsernameActivity rename = next(center, ChangeUsernameActivity.class);
        ((EditText) rename.findViewById(R.id.et_content)).setText("掌柜老王");
        rename.findViewById(R.id.btn_save).performClick();
        // The rename screen finishes after its save; its result code and intent are complete only
        // then.
        await(rename::isFinishing);
        // Robolectric does not deliver the result to the starting activity by itself, so it is
        // handed to center here so that center can update its name label.
        shadowOf(center).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        System.out.println("user name changed: screen shows " + text(center, R.id.tv_center_name) + ", server holds "
                + server.store.getJSONArray("users").getJSONObject(0).getString("username"));

        center.findViewById(R.id.set_lock).performClick();
        LockFStartActivity lock = next(center, LockFStartActivity.class);
        ((EditText) lock.findViewById(R.id.et_content)).setText("14789");
        lock.findViewById(R.id.btn_save).performClick();
        // Pausing and resuming runs the center's lifecycle again, so the state label can show the
        // lock that was just set.
        controller.pause().resume();
        System.out.println("gesture lock set to 14789; state label=" + text(center, R.id.tv_state));

        // The address the order holds now; it is passed in the intent together with the order id.
        ADDRESS current = ADDRESS.fromJson(new JSONObject(
                "{\"id\":1,\"consignee\":\"王芳\",\"mobile\":\"13900000001\",\"address\":\"杭州市西湖区文三路 1 号\"}"));
        Intent intent = new Intent().putExtra("order_id", "2026121601").putExtra("address", current);
        final CustomerAddressListActivity list =
                Robolectric.buildActivity(CustomerAddressListActivity.class, intent).setup().get();
        final ListView listView = (ListView) list.findViewById(R.id.lv_address_list);
        // Waits until the list adapter has loaded rows from the server.
        await(() -> listView.getAdapter().getCount() > 1);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            ADDRESS address = (ADDRESS) listView.getAdapter().getItem(i);
            System.out.println("address list row " + i + ": " + address.getId() + " " + address.getConsignee() + " "
                    + address.getMobile() + " " + address.getAddress());
        }
        // getView with a null convertView builds a fresh view for row 2, the third address, and
        // clicks it.
        listView.getAdapter().getView(2, null, listView).performClick();
        await(list::isFinishing);
        // The order's address_id in the server store shows which address the selection sent.
        System.out.println("selected row 2: result=" + (shadowOf(list).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "other")
                + ", order's address_id on the server=" + server.store.getJSONArray("orders").getJSONObject(0).getInt("address_id"));
        server.stop();
    }
}
