/*
 * Tests the address list that is opened for an order. setUp logs in, passes the order id and the
 * server's first consignee as the current address, and waits for three rows to load. Each test
 * clicks a row or its edit button and checks the screen's result code or toast. It also checks the
 * server's stored orders and consignees, which change as the screen posts its updates.
 */
package com.telnotix.hamster.activity;

import static com.telnotix.hamster.activity.ScreenKit.await;
import static com.telnotix.hamster.activity.ScreenKit.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.hamster.model.ADDRESS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopStubServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerAddressListActivityTest {

    private ShopStubServer server;
    private CustomerAddressListActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = ScreenKit.login("1", "sid-merchant", "店主");
        // The current address is built from the server's own first consignee, so it is the id 1
        // row that comes first.
        JSONObject first = server.store.getJSONArray("consignees").getJSONObject(0);
        Intent intent = new Intent().putExtra("order_id", "2026121601").putExtra("address", ADDRESS.fromJson(first));
        screen = Robolectric.buildActivity(CustomerAddressListActivity.class, intent).setup().get();
        list = (ListView) screen.findViewById(R.id.lv_address_list);
        // setUp returns only once all three server rows have arrived.
        await(() -> list.getCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ADDRESS row(int position) {
        // getItemAtPosition counts header rows, so the asserts rely on the list having none.
        return (ADDRESS) list.getItemAtPosition(position);
    }

    @Test
    public void callersAddressComesFirstAndSelectingReturnsOk() throws Exception {
        assertEquals(1, row(0).getId());
        assertEquals(2, row(1).getId());
        assertEquals(3, row(2).getId());
        // getView with no view to recycle builds row 1 fresh, and the click fires that row's own
        // listener rather than the list's item-click listener.
        list.getAdapter().getView(1, null, list).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The selection is saved on the server as the order's address id.
        assertEquals(2, server.store.getJSONArray("orders").getJSONObject(0).getInt("address_id"));
    }

    @Test
    public void failedSelectionShowsTheServersMessage() throws Exception {
        // Moving consignee 3 to another customer makes the server reject the selection, so the
        // screen should toast the server's message and stay open.
        server.store.getJSONArray("consignees").getJSONObject(2).put("customer", "c2");
        list.getAdapter().getView(2, null, list).performClick();
        await(() -> "收货地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void editingAnAddressReturnsOk() throws Exception {
        // The edit button inside row 3 opens the edit screen rather than selecting the row.
        list.getAdapter().getView(2, null, list).findViewById(R.id.ll_edit_address).performClick();
        final CustomerAddressEditActivity edit = next(screen, CustomerAddressEditActivity.class);
        assertEquals("2026121601", edit.getIntent().getStringExtra("order_id"));
        ((EditText) edit.findViewById(R.id.et_mobile)).setText("13700000009");
        edit.findViewById(R.id.btn_save).performClick();
        await(edit::isFinishing);
        // The edit screen's result is relayed by hand with no data; the list must then set OK
        // itself.
        shadowOf(screen).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONArray consignees = server.store.getJSONArray("consignees");
        assertEquals("13700000009", consignees.getJSONObject(2).getString("mobile"));
        // The order keeps pointing at the edited address.
        assertEquals(3, server.store.getJSONArray("orders").getJSONObject(0).getInt("address_id"));
    }
}
