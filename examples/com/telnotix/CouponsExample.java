/*
 * Runs the gift and coupon screens against ShopStubServer, whose store JSON is read after each
 * save to print what the server kept. login() returns the server used throughout, and run() stops
 * it in a finally block even when a step throws. Screens are opened with open(), child screens are
 * taken with next() from the intents their parent started, and answer() hands a child's result
 * back to its parent, so every pick follows click, next, act, answer. The steps depend on their
 * order: edit and copy use coupons 1 and 2, and delete removes the last stored coupon, which copy
 * has just added.
 */
package com.telnotix;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.component.view.ConfirmDialog;
import com.telnotix.component.view.XListView;
import com.telnotix.hamster.activity.AddCopyCouponActivity;
import com.telnotix.hamster.activity.AddCouponActivity;
import com.telnotix.hamster.activity.CategoryChooseActivity;
import com.telnotix.hamster.activity.DateActivity;
import com.telnotix.hamster.activity.GiftChooseActivity;
import com.telnotix.hamster.activity.NoAddressActivity;
import com.telnotix.hamster.activity.OptionGoodsActivity;
import com.telnotix.hamster.activity.SearchActivity;
import com.telnotix.hamster.activity.SelectGiftsActivity;
import com.telnotix.hamster.activity.SelectRankActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopStubServer;

import static com.telnotix.hamster.activity.CouponScreens.answer;
import static com.telnotix.hamster.activity.CouponScreens.await;
import static com.telnotix.hamster.activity.CouponScreens.first;
import static com.telnotix.hamster.activity.CouponScreens.login;
import static com.telnotix.hamster.activity.CouponScreens.next;
import static com.telnotix.hamster.activity.CouponScreens.open;
import static com.telnotix.hamster.activity.CouponScreens.rows;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gifts and coupons against the stub shop server: choose gifts and search, add a coupon of each
 * kind with dates picked in DateActivity, edit, copy and delete one, and a save without a name.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsExample {

    /**
     * Set by login(). Its store holds the coupons array each step reads after saving.
     */
    private ShopStubServer server;

    @Test
    public void run() throws Exception {
        server = login();
        try {
            gifts();
            // One coupon per promotion type; add() opens extra picker screens only for shopping,
            // member and freeship.
            for (String kind : new String[] {"all", "freeship", "shopping", "member", "register"}) {
                add(kind);
            }
            edit();
            copy();
            delete();
            emptyName();
        } finally {
            server.stop();
        }
    }

    /**
     * Loads the gift list, clicks rows 1 and 2, confirms in SelectGiftsActivity and prints the
     * result GiftChooseActivity sets. A second chooser is then filtered through SearchActivity.
     */
    private void gifts() throws Exception {
        GiftChooseActivity gift = open(GiftChooseActivity.class, new Intent());
        XListView list = gift.findViewById(R.id.lv_gift_choose);
        await(() -> rows(list).getCount() > 0);
        System.out.println("GiftChooseActivity: " + rows(list).getCount() + " goods, load more " + list.isPullLoadEnable());
        // getView with a null convertView builds a fresh row for adapter positions 1 and 2, which
        // is clicked directly; position 0 is left unchosen.
        rows(list).getView(1, null, list).performClick();
        rows(list).getView(2, null, list).performClick();
        System.out.println("checked two: " + text(gift, R.id.tv_choose_num));
        gift.findViewById(R.id.btn_add_choice).performClick();
        SelectGiftsActivity selected = next(gift, SelectGiftsActivity.class);
        System.out.println("SelectGiftsActivity got " + selected.getIntent().getStringExtra("gift"));
        first(selected, Button.class).performClick();
        // SelectGiftsActivity's result goes into the chooser, whose own result code and giftnum
        // extra are read next.
        answer(gift, selected);
        System.out.println("GiftChooseActivity returned " + shadowOf(gift).getResultCode() + " with giftnum "
                + shadowOf(gift).getResultIntent().getIntExtra("giftnum", 0));

        GiftChooseActivity searching = open(GiftChooseActivity.class, new Intent());
        XListView found = searching.findViewById(R.id.lv_gift_choose);
        await(() -> rows(found).getCount() > 0);
        searching.findViewById(R.id.fragment_gifts_searchlayout).performClick();
        // Clicking the search layout does not start SearchActivity at once, so its intent is
        // awaited before next() takes it.
        await(() -> shadowOf(searching).peekNextStartedActivity() != null);
        SearchActivity search = next(searching, SearchActivity.class);
        first(search, EditText.class).setText("杯");
        first(search, Button.class).performClick();
        answer(searching, search);
        // Filtering is detected by the row count dropping below 10. The first remaining row is
        // cast to GOODS for its name.
        await(() -> rows(found).getCount() < 10);
        System.out.println("search \"杯\": " + rows(found).getCount() + " goods, first "
                + ((com.telnotix.hamster.model.GOODS) rows(found).getItem(0)).getName());
    }

    /**
     * TYPE 0 opens AddCouponActivity for a new coupon. Dates come first, then the type-specific
     * range, then the six text fields, then save.
     */
    private void add(String kind) throws Exception {
        AddCouponActivity add = open(AddCouponActivity.class,
                new Intent().putExtra("TYPE", 0).putExtra("promotion_type", kind));
        // Months are 1-based here; pickDate subtracts one for DatePicker, so 2027, 1, 31 sets
        // January 31.
        pickDate(add, R.id.tv_start_time, 2027, 1, 1);
        pickDate(add, R.id.tv_end_time, 2027, 1, 31);
        if (kind.equals("shopping")) {
            add.findViewById(R.id.ll_option_goods).performClick();
            OptionGoodsActivity option = next(add, OptionGoodsActivity.class);
            ListView options = first(option, ListView.class);
            // Item 1 of the option list opens CategoryChooseActivity. After rows 0 and 2 are
            // checked, results return in reverse order: category to option, then option to coupon.
            options.performItemClick(null, 1, 1);
            CategoryChooseActivity categories = next(option, CategoryChooseActivity.class);
            check(categories, 0, 2);
            answer(option, categories);
            answer(add, option);
        } else if (kind.equals("member")) {
            add.findViewById(R.id.ll_level).performClick();
            SelectRankActivity ranks = next(add, SelectRankActivity.class);
            check(ranks, 1);
            answer(add, ranks);
        } else if (kind.equals("freeship")) {
            add.findViewById(R.id.ll_address_lin).performClick();
            NoAddressActivity regions = next(add, NoAddressActivity.class);
            check(regions, 0, 1, 3);
            answer(add, regions);
        }
        // Values go in order to name, title, number, limit, face value and threshold, so the limit
        // is "1" and the face value "10".
        fill(add, kind + "券", "满100减10", "100", "1", "10", "100");
        add.findViewById(R.id.btn_discount_save).performClick();
        // Only once the activity finishes is the last stored coupon read as the one just added.
        await(add::isFinishing);
        JSONArray coupons = server.store.getJSONArray("coupons");
        System.out.println("added " + kind + ": toast " + ShadowToast.getTextOfLatestToast() + ", result "
                + shadowOf(add).getResultCode() + ", stored " + coupons.get(coupons.length() - 1));
    }

    private void edit() throws Exception {
        // TYPE 1 with coupon_id 1 opens the existing shopping coupon. A non-empty discount name
        // shows its data has loaded before the fields are read.
        AddCouponActivity edit = open(AddCouponActivity.class,
                new Intent().putExtra("TYPE", 1).putExtra("promotion_type", "shopping").putExtra("coupon_id", 1));
        await(() -> text(edit, R.id.et_discount_name).length() > 0);
        System.out.println("editing coupon 1: " + text(edit, R.id.add_ciopon_name) + ", usable range "
                + text(edit, R.id.tv_choice_num) + ", voucher range " + text(edit, R.id.tv_choice_num_voucher)
                + ", ranks " + text(edit, R.id.tv_level));
        ((EditText) edit.findViewById(R.id.add_ciopon_title)).setText("满100返15");
        ((EditText) edit.findViewById(R.id.add_ciopon_facevalue)).setText("15");
        // Title and face value are changed before saving; the first stored coupon is printed
        // afterwards to show the update.
        edit.findViewById(R.id.btn_discount_save).performClick();
        await(edit::isFinishing);
        System.out.println("updated: toast " + ShadowToast.getTextOfLatestToast() + ", stored "
                + server.store.getJSONArray("coupons").get(0));
    }

    private void copy() throws Exception {
        // Opens coupon 2; top_right_tv starts AddCopyCouponActivity, whose save is answered back
        // to the source, and the source's finishing state and result code are printed with the new
        // last coupon.
        AddCouponActivity source = open(AddCouponActivity.class,
                new Intent().putExtra("TYPE", 1).putExtra("promotion_type", "freeship").putExtra("coupon_id", 2));
        await(() -> text(source, R.id.et_discount_name).length() > 0);
        source.findViewById(R.id.top_right_tv).performClick();
        AddCopyCouponActivity copy = next(source, AddCopyCouponActivity.class);
        await(() -> text(copy, R.id.et_discount_name).length() > 0);
        System.out.println("copying coupon 2 in " + text(copy, R.id.top_view_text) + ": " + text(copy, R.id.add_ciopon_name)
                + ", " + text(copy, R.id.tv_address_w));
        copy.findViewById(R.id.btn_discount_save).performClick();
        await(copy::isFinishing);
        answer(source, copy);
        JSONArray coupons = server.store.getJSONArray("coupons");
        System.out.println("copied: both closed " + source.isFinishing() + " with " + shadowOf(source).getResultCode()
                + ", stored " + coupons.get(coupons.length() - 1));
    }

    private void delete() throws Exception {
        JSONArray coupons = server.store.getJSONArray("coupons");
        // The last coupon's id, which copy() has just added, is read before deletion. coupon_id is
        // stored as a string, so it is parsed to an int for the extra.
        String id = coupons.getJSONObject(coupons.length() - 1).getString("coupon_id");
        AddCouponActivity edit = open(AddCouponActivity.class, new Intent().putExtra("TYPE", 2)
                .putExtra("promotion_type", "freeship").putExtra("coupon_id", Integer.parseInt(id)));
        await(() -> text(edit, R.id.add_ciopon_name).length() > 0);
        edit.findViewById(R.id.btn_discount_del).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(edit::isFinishing);
        // Lists the coupon_id of every entry in coupons, space separated, for the print below.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < coupons.length(); i++) {
            ids.append(coupons.getJSONObject(i).getString("coupon_id")).append(' ');
        }
        System.out.println("deleted coupon " + id + ": toast " + ShadowToast.getTextOfLatestToast()
                + ", coupons left " + ids.toString().trim());
    }

    private void emptyName() throws Exception {
        // A new all-type coupon with dates but no text fields filled, so the save is rejected: a
        // toast shows and the activity stays open.
        AddCouponActivity add = open(AddCouponActivity.class,
                new Intent().putExtra("TYPE", 0).putExtra("promotion_type", "all"));
        pickDate(add, R.id.tv_start_time, 2027, 2, 1);
        pickDate(add, R.id.tv_end_time, 2027, 2, 28);
        add.findViewById(R.id.btn_discount_save).performClick();
        System.out.println("save with an empty name: toast " + ShadowToast.getTextOfLatestToast()
                + ", still open " + !add.isFinishing());
    }

    /**
     * Opens DateActivity from the clicked view, sets the date and confirms with its first Button.
     * The 1-based month becomes DatePicker's 0-based month, so month 2 is passed as 1.
     */
    private static void pickDate(Activity screen, int view, int year, int month, int day) {
        screen.findViewById(view).performClick();
        DateActivity date = next(screen, DateActivity.class);
        first(date, DatePicker.class).updateDate(year, month - 1, day);
        first(date, Button.class).performClick();
    }

    /**
     * Waits for the picker's list to fill, marks the given rows checked, then confirms with the
     * first Button. Rows beyond the adapter's count are not checked for.
     */
    private static void check(Activity picker, int... rows) throws Exception {
        ListView list = first(picker, ListView.class);
        await(() -> list.getAdapter().getCount() > 0);
        for (int row : rows) {
            list.setItemChecked(row, true);
        }
        first(picker, Button.class).performClick();
    }

    /**
     * Needs at least six values, one per field in the fields order; fewer throws
     * ArrayIndexOutOfBoundsException and extra ones are ignored.
     */
    private static void fill(Activity screen, String... values) {
        int[] fields = {R.id.add_ciopon_name, R.id.add_ciopon_title, R.id.add_ciopon_Number, R.id.add_ciopon_limit,
                R.id.add_ciopon_facevalue, R.id.add_ciopon_threshold};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
    }

    /**
     * Works for any TextView, EditText included; an id the screen lacks yields a null view and a
     * NullPointerException.
     */
    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }
}
