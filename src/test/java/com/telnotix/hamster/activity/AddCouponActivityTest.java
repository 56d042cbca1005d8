/*
 * Robolectric tests of the coupon add, edit, copy and delete screens against a shop stub server
 * that login() starts. Screens open with TYPE, promotion_type and coupon_id extras. Dates arrive
 * as EventBus MessageEvents 110 and 111, and picker screens are driven directly or have their
 * results handed back with answer() or receiveResult. A save ends when the screen finishes; the
 * coupon the stub stored is then read field by field from server.store and compared as a
 * "|"-joined string. Toast texts and result code 100 confirm each outcome.
 */
package com.telnotix.hamster.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.component.view.ConfirmDialog;
import com.telnotix.component.view.OptionListDialog;
import com.telnotix.util.event.MessageEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import stubserver.ShopStubServer;

import static com.telnotix.hamster.activity.CouponScreens.answer;
import static com.telnotix.hamster.activity.CouponScreens.await;
import static com.telnotix.hamster.activity.CouponScreens.first;
import static com.telnotix.hamster.activity.CouponScreens.login;
import static com.telnotix.hamster.activity.CouponScreens.next;
import static com.telnotix.hamster.activity.CouponScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCouponActivityTest {

    /**
     * These are in the order the save checks them; form()'s values and saveChecksInOrder's toasts
     * follow the same order.
     */
    private static final int[] FIELDS = {R.id.add_ciopon_name, R.id.add_ciopon_title, R.id.add_ciopon_Number,
            R.id.add_ciopon_limit, R.id.add_ciopon_facevalue, R.id.add_ciopon_threshold};

    private ShopStubServer server;

    @Before
    public void setUp() throws Exception {
        // login() returns the ShopStubServer whose store is checked and which tearDown stops.
        server = login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * TYPE 0 with coupon id 0 opens an empty form; the tests open TYPE 1 and 2 with an existing id
     * so that its detail loads.
     */
    private static <T extends Activity> T coupon(Class<T> screen, int type, String kind, int couponId) {
        return open(screen, new Intent().putExtra("TYPE", type).putExtra("promotion_type", kind)
                .putExtra("coupon_id", couponId));
    }

    /** A new coupon with dates and the checked fields filled. */
    private static AddCouponActivity form(String kind) {
        AddCouponActivity add = coupon(AddCouponActivity.class, 0, kind, 0);
        // Event 110 sets the start date and 111 the end date; the save needs both.
        EventBus.getDefault().post(new MessageEvent(110, "2027-03-01"));
        EventBus.getDefault().post(new MessageEvent(111, "2027-03-31"));
        // Name, title, total 300, limit 1, face value 20 and threshold 200, in FIELDS order.
        String[] values = {"春季券", "满200减20", "300", "1", "20", "200"};
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) add.findViewById(FIELDS[i])).setText(values[i]);
        }
        return add;
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static void save(Activity screen) throws Exception {
        screen.findViewById(R.id.btn_discount_save).performClick();
        // The screen finishes only after the server answers, so the stub's store is up to date
        // after this returns.
        await(screen::isFinishing);
    }

    private JSONObject stored(String id) throws Exception {
        // Searches the stub's coupons by coupon_id; returns null when none matches, which is how a
        // deletion shows.
        JSONArray coupons = server.store.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("coupon_id").equals(id)) {
                return coupons.getJSONObject(i);
            }
        }
        return null;
    }

    private String fields(String id, String... names) throws Exception {
        StringBuilder joined = new StringBuilder();
        for (String name : names) {
            // Joins the named fields with "|", for example "800|bycategory|1,3".
            joined.append(joined.length() == 0 ? "" : "|").append(stored(id).getString(name));
        }
        return joined.toString();
    }

    /** Starts the screen behind the view and hands back the given result. */
    private static void result(Activity screen, int view, int code, Intent data) {
        screen.findViewById(view).performClick();
        // The started screen never runs; its result goes straight back to the screen that started
        // it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), code, data);
    }

    /** A filled form is added, toasted, and the screen closes with 100. */
    @Test
    public void addsCoupon() throws Exception {
        AddCouponActivity add = form("register");
        save(add);
        assertEquals("添加优惠成功", ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(add).getResultCode());
        // The stub already holds coupons 1 and 2, so the new one is stored as "3". Both ranges
        // default to "all".
        assertEquals("register|春季券|满200减20|300|1|20|200|2027-03-01|2027-03-31|all|all", fields("3", "promotion_type",
                "coupon_name", "coupon_title", "coupon_total", "user_limit", "coupon_money", "request_min_amount",
                "start_date", "end_date", "usable_range", "get_range"));
    }

    /** The rule: the save checks dates, name, title, total, limit, face value, threshold in order. */
    @Test
    public void saveChecksInOrder() throws Exception {
        String[] toasts = {"请输入优惠券名称", "请输入优惠券标题", "请输入发行量", "请输入每人限领数量", "请输入面值", "请输入使用门槛"};
        AddCouponActivity add = coupon(AddCouponActivity.class, 0, "all", 0);
        add.findViewById(R.id.btn_discount_save).performClick();
        assertEquals("请选择开始和结束时间", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new MessageEvent(110, "2027-03-01"));
        add.findViewById(R.id.btn_discount_save).performClick();
        // A start date alone is still refused; the end date comes from event 111 below.
        assertEquals("请选择开始和结束时间", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new MessageEvent(111, "2027-03-31"));
        for (int i = 0; i < FIELDS.length; i++) {
            // Each save stops at the first empty field; filling it with "1" moves the check on to
            // the next field.
            add.findViewById(R.id.btn_discount_save).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(FIELDS[i])).setText("1");
        }
        save(add);
    }

    /** Dates come from DateActivity; a start after the end, or the reverse, is refused. */
    @Test
    public void datesPickedAndOrderKept() {
        AddCouponActivity add = coupon(AddCouponActivity.class, 0, "all", 0);
        pick(add, R.id.tv_end_time, 2027, 5, 10);
        pick(add, R.id.tv_start_time, 2027, 5, 11);
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        // The start 2027-05-11 is later than the end 2027-05-10, so it is refused and the start
        // stays empty.
        assertEquals("", text(add, R.id.tv_start_time));
        pick(add, R.id.tv_start_time, 2027, 5, 1);
        assertEquals("2027-05-01", text(add, R.id.tv_start_time));
        pick(add, R.id.tv_end_time, 2027, 4, 30);
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        // The end 2027-04-30 is before the start 2027-05-01, so it is refused and the end keeps
        // 2027-05-10.
        assertEquals("2027-05-10", text(add, R.id.tv_end_time));
    }

    private static void pick(Activity screen, int view, int year, int month, int day) {
        screen.findViewById(view).performClick();
        DateActivity date = next(screen, DateActivity.class);
        // DatePicker months count from 0, so month 5 is passed as 4.
        first(date, DatePicker.class).updateDate(year, month - 1, day);
        first(date, Button.class).performClick();
    }

    /** The detail fills the form and the save updates it; a failed detail closes the screen. */
    @Test
    public void editsLoadedCoupon() throws Exception {
        AddCouponActivity edit = coupon(AddCouponActivity.class, 1, "shopping", 1);
        // The detail arrives from the stub, so the test waits until the name field is filled.
        await(() -> text(edit, R.id.add_ciopon_name).length() > 0);
        assertEquals("双十二购物返券|2026-12-10|银牌会员,金牌会员|已选择2个分类|已选择2件商品|满就送赠品",
                text(edit, R.id.et_discount_name) + "|" + text(edit, R.id.tv_start_time) + "|"
                + text(edit, R.id.tv_level) + "|" + text(edit, R.id.tv_choice_num) + "|"
                + text(edit, R.id.tv_choice_num_voucher) + "|" + text(edit, R.id.tv_discount_setting));
        ((EditText) edit.findViewById(R.id.add_ciopon_Number)).setText("800");
        save(edit);
        assertEquals("修改优惠成功", ShadowToast.getTextOfLatestToast());
        assertEquals("800|bycategory|1,3|bygoods|101,104|2,3", fields("1", "coupon_total", "usable_range",
                "usable_range_ids", "get_range", "get_range_ids", "rank_id"));

        // Coupon 99 is not in the store, so loading fails, a toast is shown and the screen closes.
        AddCouponActivity missing = coupon(AddCouponActivity.class, 2, "all", 99);
        await(missing::isFinishing);
        assertEquals("优惠券不存在", ShadowToast.getTextOfLatestToast());
    }

    /** Delete asks first; cancel keeps the coupon, confirm deletes it. */
    @Test
    public void deletesAfterConfirmation() throws Exception {
        AddCouponActivity edit = coupon(AddCouponActivity.class, 2, "freeship", 2);
        await(() -> text(edit, R.id.add_ciopon_name).length() > 0);
        edit.findViewById(R.id.btn_discount_del).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
        edit.findViewById(R.id.btn_discount_del).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(edit::isFinishing);
        assertNull(stored("2"));
        assertEquals("删除优惠成功", ShadowToast.getTextOfLatestToast());
    }

    /** The copy screen saves the loaded coupon as a new one; both screens close with 100. */
    @Test
    public void copiesCoupon() throws Exception {
        AddCouponActivity source = coupon(AddCouponActivity.class, 1, "freeship", 2);
        await(() -> text(source, R.id.add_ciopon_name).length() > 0);
        // The top-right view opens the copy screen with the loaded coupon.
        source.findViewById(R.id.top_right_tv).performClick();
        AddCopyCouponActivity copy = next(source, AddCopyCouponActivity.class);
        await(() -> text(copy, R.id.add_ciopon_name).length() > 0);
        save(copy);
        // The copy screen's result is handed back to the source screen, which then also finishes
        // with 100.
        answer(source, copy);
        assertTrue(source.isFinishing());
        assertEquals(100, shadowOf(source).getResultCode());
        // The copy is stored as the new coupon "3" with the source's name and its no-freeship
        // regions "2,3".
        assertEquals("免运费券|2,3", fields("3", "coupon_name", "not_freeship_area"));
    }

    /** Rank, discount setting, remark, gifts and no-freeship regions fill the form. */
    @Test
    public void pickersFillForm() throws Exception {
        AddCouponActivity add = form("freeship");
        add.findViewById(R.id.ll_level).performClick();
        SelectRankActivity ranks = next(add, SelectRankActivity.class);
        // The stub offers three ranks; checking rows 0 and 2 gives the names shown here and
        // rank_id "1,3" at the save.
        await(() -> first(ranks, ListView.class).getCount() == 3);
        first(ranks, ListView.class).setItemChecked(0, true);
        first(ranks, ListView.class).setItemChecked(2, true);
        first(ranks, Button.class).performClick();
        answer(add, ranks);
        assertEquals("注册用户,金牌会员", text(add, R.id.tv_level));

        add.findViewById(R.id.ll_discount_setting).performClick();
        DiscountSettingActivity setting = next(add, DiscountSettingActivity.class);
        first(setting, RadioGroup.class).check(2);
        ((ViewGroup) first(setting, RadioGroup.class).getParent()).getChildAt(5).performClick();
        answer(add, setting);
        assertEquals("满就减现金", text(add, R.id.tv_discount_setting));
        add.findViewById(R.id.ll_discount_setting).performClick();
        DiscountSettingActivity unset = next(add, DiscountSettingActivity.class);
        first(unset, RadioGroup.class).clearCheck();
        ((ViewGroup) first(unset, RadioGroup.class).getParent()).getChildAt(5).performClick();
        // Returning with nothing checked gives act_type -1.
        assertEquals(-1, shadowOf(unset).getResultIntent().getIntExtra("act_type", 0));

        add.findViewById(R.id.ll_add_ciopon_remarks).performClick();
        RemarkChooseActivity remark = next(add, RemarkChooseActivity.class);
        first(remark, EditText.class).setText("限新客");
        first(remark, Button.class).performClick();
        answer(add, remark);

        // Result 100 with giftnum 3 sets the goods count text, with no gift screen shown.
        result(add, R.id.ll_add_goods, 100, new Intent().putExtra("gift", "{\"gift\":[]}").putExtra("giftnum", 3));
        assertEquals("已选择3件商品", text(add, R.id.tv_goods_num));

        add.findViewById(R.id.ll_address_lin).performClick();
        NoAddressActivity regions = next(add, NoAddressActivity.class);
        await(() -> first(regions, ListView.class).getCount() == 6);
        // Row 4 of the six regions is stored as not_freeship_area "6".
        first(regions, ListView.class).setItemChecked(4, true);
        first(regions, Button.class).performClick();
        answer(add, regions);
        assertEquals("已选择1个地区", text(add, R.id.tv_address_w));
        save(add);
        assertEquals("1,3|限新客|6", fields("3", "rank_id", "remark", "not_freeship_area"));
    }

    /** Range results 101..1030 set the range types and ids that are saved. */
    @Test
    public void rangeResultsSetFieldsAndIds() throws Exception {
        Intent categories = new Intent().putExtra("category", "{\"category\":[{\"cat_id\":\"3\"},{\"cat_id\":\"5\"}]}")
                .putExtra("categorynum", 2);
        Intent goods = new Intent().putExtra("goods", "{\"goods\":[{\"goods_id\":\"104\"}]}").putExtra("goodsnum", 1);
        // Each pair is a usable-range code and a get-range code. 102 means by category and 103 by
        // goods for the usable range; 1020 means by category and 1030 by goods for the get range.
        // 101 and 1010 mean all.
        int[][] codes = {{102, 1030}, {103, 1020}, {101, 1010}};
        String[] saved = {"bycategory|3,5|bygoods|104", "bygoods|104|bycategory|3,5", "all||all|"};
        for (int i = 0; i < codes.length; i++) {
            AddCouponActivity add = form("shopping");
            // Category data goes with the by-category codes and goods data with the rest; the
            // "all" codes save no ids.
            result(add, R.id.ll_option_goods, codes[i][0], codes[i][0] == 102 ? categories : goods);
            result(add, R.id.ll_option_goods_voucher, codes[i][1], codes[i][1] == 1020 ? categories : goods);
            // The range-count row is shown only when the usable range is not "all".
            assertEquals(codes[i][0] != 101, add.findViewById(R.id.ll_range_num).getVisibility() == View.VISIBLE);
            save(add);
            // Each round saves a new coupon, so rounds 0, 1 and 2 are stored as ids 3, 4 and 5.
            assertEquals(saved[i], fields(String.valueOf(3 + i), "usable_range", "usable_range_ids", "get_range",
                    "get_range_ids"));
        }
    }

    /** On the copy screen, the option dialog starts the category picker, whose ids are kept. */
    @Test
    public void copyScreenRangeThroughOptionDialog() throws Exception {
        AddCopyCouponActivity copy = coupon(AddCopyCouponActivity.class, 0, "shopping", 0);
        copy.findViewById(R.id.ll_option_goods).performClick();
        OptionListDialog dialog = (OptionListDialog) ShadowDialog.getLatestDialog();
        // Option 1 of the dialog opens the category picker.
        dialog.listView.performItemClick(null, 1, 1);
        CategoryChooseActivity chooser = next(copy, CategoryChooseActivity.class);
        await(() -> first(chooser, ListView.class).getCount() == 5);
        first(chooser, ListView.class).setItemChecked(4, true);
        first(chooser, Button.class).performClick();
        answer(copy, chooser);
        assertEquals("已选择1个分类", text(copy, R.id.tv_choice_num));
        copy.findViewById(R.id.ll_range_num).performClick();
        SelectedCategoryActivity shown = next(copy, SelectedCategoryActivity.class);
        // The picker's row 4 is the category "数码", the only one shown as selected.
        assertEquals("数码", first(shown, ListView.class).getAdapter().getItem(0));
    }

    /** Back asks first; cancel stays, confirm leaves. */
    @Test
    public void backAsksFirst() {
        AddCouponActivity add = coupon(AddCouponActivity.class, 0, "member", 0);
        // The back key does not leave at once; it shows a confirm dialog.
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
        assertFalse(add.isFinishing());
        // The top back view asks the same way, and confirming finishes the screen.
        add.findViewById(R.id.top_view_back).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        assertTrue(add.isFinishing());
    }
}
