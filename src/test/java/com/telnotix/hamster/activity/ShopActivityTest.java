/*
 * Robolectric tests for the shop screen, run against the stub server with a merchant session from
 * ScreenKit.login. Each test edits the server's in-memory store (merchant, privileges) before or
 * while the screen is open. It then drives clicks, results from child screens or EventBus
 * messages, and waits until the shown texts follow. The server writes uploads and edits back into
 * the same store, so tests read the merchant object afterwards to see what was saved.
 */
package com.telnotix.hamster.activity;

import static com.telnotix.hamster.activity.ScreenKit.await;
import static com.telnotix.hamster.activity.ScreenKit.next;
import static com.telnotix.hamster.activity.ScreenKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.component.view.PhotoPickerDialog;
import com.telnotix.hamster.model.Session;
import com.telnotix.util.event.MessageEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ShopStubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    private ShopStubServer server;
    private JSONObject merchant;
    private ShopActivity shop;

    @Before
    public void setUp() throws Exception {
        server = ScreenKit.login("1", "sid-merchant", "店主");
        // merchant is a live reference into the server's store. Putting values here changes what
        // the next request returns, and reading it after a save shows what the server received.
        merchant = server.store.getJSONObject("merchant");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() throws Exception {
        shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The name is filled only after the merchant answer arrives, so waiting for it lets the
        // later reads see loaded data.
        await(() -> !text(shop, R.id.tv_name).isEmpty());
    }

    @Test
    public void showsTheMerchantInfo() throws Exception {
        open();
        assertEquals("好望角小店", text(shop, R.id.tv_name));
        assertEquals("店主", text(shop, R.id.tv_api));
        assertEquals("021-55550001", text(shop, R.id.tv_phone));
        assertEquals("日用百货", text(shop, R.id.tv_shop_category));
        assertEquals("上海市 上海", text(shop, R.id.tv_shop_area));
        assertEquals("本店经营各类日用百货。", text(shop, R.id.tv_shop_introduction));
        assertEquals(View.GONE, shop.findViewById(R.id.fl_shopinfo_null).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_shop_area_img).getVisibility());
    }

    @Test
    public void privilegeZeroShowsThePlaceholder() throws Exception {
        // Privilege "1" set to 0 for uid "1" makes the screen show the placeholder and leave the
        // name empty instead of showing merchant data.
        server.store.getJSONObject("privileges").put("1", 0);
        shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        await(() -> shop.findViewById(R.id.fl_shopinfo_null).getVisibility() == View.VISIBLE);
        assertEquals("", text(shop, R.id.tv_name));
    }

    @Test
    public void reviewStatusTexts() throws Exception {
        merchant.put("review_status", "1");
        open();
        assertEquals(shop.getString(R.string.not_audited), text(shop, R.id.shop_examine));
        merchant.put("review_status", "2");
        // The EDITSHOP message makes the open screen reload, so the changed review_status is
        // picked up without rebuilding the activity. Status "3" then leaves the text empty.
        EventBus.getDefault().post(new MessageEvent("EDITSHOP"));
        await(() -> text(shop, R.id.shop_examine).equals(shop.getString(R.string.the_audit_failed)));
        merchant.put("review_status", "3");
        EventBus.getDefault().post(new MessageEvent("EDITSHOP"));
        await(() -> text(shop, R.id.shop_examine).isEmpty());
    }

    /** Picks a logo from the album, crops it (the crop file holds the given bytes) and uploads it. */
    private void uploadLogo(byte[] crop) throws Exception {
        open();
        // The crop step reads this fixed file in external storage, so these bytes decide what is
        // uploaded. An empty array makes the update fail.
        File file = new File(Environment.getExternalStorageDirectory(), "sk_shop_logo_temp.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(crop);
        }
        // The permission is granted before the click, so the picker can proceed when the click
        // needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shop.findViewById(R.id.ll_customer_center).performClick();
        ((PhotoPickerDialog) ShadowDialog.getLatestDialog()).albumButton.performClick();
        Intent pick = shadowOf(shop).getNextStartedActivityForResult().intent;
        // The album result carries a media content URI, and the screen answers by starting the
        // crop intent checked next.
        shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop2 = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop2.getAction());
        // The crop result carries no data; the upload uses the file written above, which is why
        // the stored URL ends in its name.
        shadowOf(shop).receiveResult(crop2, Activity.RESULT_OK, new Intent());
        // Waits until the latest dialog has closed, which marks the update request as finished.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoGoesUpAfterTheCropAndTheShopReloads() throws Exception {
        uploadLogo(ScreenKit.picture());
        final String url = merchant.getString("seller_logo");
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/uploads/1/sk_shop_logo_temp\\.jpg"));
        await(() -> ScreenKit.shows(shop, R.id.iv_logo, url));
    }

    @Test
    public void failedUpdateShowsItsToast() throws Exception {
        uploadLogo(new byte[0]);
        await(() -> shop.getString(R.string.edit_shop_failed).equals(ShadowToast.getTextOfLatestToast()));
        // seller_logo stays empty in the store, so the failed update changed nothing.
        assertEquals("", merchant.getString("seller_logo"));
    }

    @Test
    public void editedAddressIsReloaded() throws Exception {
        open();
        shop.findViewById(R.id.edit_address).performClick();
        // The edit screen is built from the intent the shop started, so the current address
        // reaches it through that intent.
        ShopEditActivity edit = next(shop, ShopEditActivity.class);
        assertEquals("人民路 88 号", text(edit, R.id.et_content));
        ((android.widget.EditText) edit.findViewById(R.id.et_content)).setText("解放路 2 号");
        edit.findViewById(R.id.btn_save).performClick();
        await(() -> text(shop, R.id.tv_shop_address).equals("解放路 2 号"));
        // The telephone is unchanged, showing that only the edited address was sent.
        assertEquals("021-55550001", merchant.getString("seller_telephone"));
    }

    @Test
    public void areaFromAddressActivityAndCategoryEvent() throws Exception {
        open();
        shop.findViewById(R.id.ll_shop_area).performClick();
        AddressActivity area = next(shop, AddressActivity.class);
        final ListView list = (ListView) area.findViewById(android.R.id.list);
        // The list is filled from the server after the screen opens. Clicking entry 1 replaces it
        // with a second two-entry list, and clicking entry 0 there sends the choice back, shown
        // with the second pick first.
        await(() -> list.getCount() == 2 && "浙江".equals(list.getItemAtPosition(1)));
        list.performItemClick(null, 1, 1);
        await(() -> list.getCount() == 2 && "杭州".equals(list.getItemAtPosition(0)));
        list.performItemClick(null, 0, 0);
        await(() -> text(shop, R.id.tv_shop_area).equals("杭州 浙江"));
        // A MessageEvent with code 52 and id "2" sets the category, and the screen then shows the
        // name for that id.
        EventBus.getDefault().post(new MessageEvent(52, "2"));
        await(() -> text(shop, R.id.tv_shop_category).equals("食品饮料"));

        // With an expired sid the server refuses the area request, and its error text appears as a
        // toast.
        Session.getInstance().setSid("expired");
        shop.findViewById(R.id.ll_shop_area).performClick();
        next(shop, AddressActivity.class);
        await(() -> "invalid session".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsAndQrCodeOpen() throws Exception {
        open();
        shop.findViewById(R.id.setting).performClick();
        next(shop, SettingActivity.class);
        shop.findViewById(R.id.shop_zxing).performClick();
        next(shop, QRCodeActivity.class);
    }
}
