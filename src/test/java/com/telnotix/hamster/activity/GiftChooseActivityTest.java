/*
 * Tests the gift picker: paging through the goods list, search, checking goods, and handing the
 * checked goods to the selection screen and back. setUp logs in, opens the picker and waits for
 * the first page. Rows are read and clicked through the adapter without the list's header, so
 * index i is the i-th loaded good. Results from the search and selection screens are passed back
 * by hand, either with answer or with receiveResult.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.component.view.ConfirmDialog;
import com.telnotix.component.view.XListView;
import com.telnotix.hamster.model.GOODS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ShopStubServer;

import static com.telnotix.hamster.activity.CouponScreens.answer;
import static com.telnotix.hamster.activity.CouponScreens.await;
import static com.telnotix.hamster.activity.CouponScreens.first;
import static com.telnotix.hamster.activity.CouponScreens.login;
import static com.telnotix.hamster.activity.CouponScreens.next;
import static com.telnotix.hamster.activity.CouponScreens.open;
import static com.telnotix.hamster.activity.CouponScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftChooseActivityTest {

    private ShopStubServer server;
    private GiftChooseActivity gift;
    private XListView list;

    @Before
    public void setUp() throws Exception {
        server = login();
        gift = open(GiftChooseActivity.class, new Intent());
        list = gift.findViewById(R.id.lv_gift_choose);
        // setUp returns only after the first page has loaded.
        await(() -> rows(list).getCount() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GOODS row(int i) {
        return (GOODS) rows(list).getItem(i);
    }

    private void tap(int i) {
        // Each call builds a fresh row view, so its click runs that row's own toggle listener.
        rows(list).getView(i, null, list).performClick();
    }

    private String count() {
        return ((TextView) gift.findViewById(R.id.tv_choose_num)).getText().toString();
    }

    /** Opens the search and answers it with the keywords. */
    private void search(String keywords) throws Exception {
        gift.findViewById(R.id.fragment_gifts_searchlayout).performClick();
        // The search screen is started from a callback, so the test waits until the start is
        // recorded.
        await(() -> shadowOf(gift).peekNextStartedActivity() != null);
        // The search is answered straight with code 100 and a KEYWORDS extra, without building the
        // search screen.
        shadowOf(gift).receiveResult(shadowOf(gift).getNextStartedActivity(), 100,
                new Intent().putExtra("KEYWORDS", keywords));
    }

    /** Pages of 10 of 25 goods; load more stays enabled only while more is 1. */
    @Test
    public void loadsPagesWhileMoreIsOne() throws Exception {
        assertEquals(10, rows(list).getCount());
        assertTrue(list.isPullLoadEnable());
        gift.onPullLoadMore(0);
        await(() -> rows(list).getCount() == 20);
        assertTrue(list.isPullLoadEnable());
        gift.onPullLoadMore(0);
        // 25 goods make three pages, the last holding 5, and the server's more flag turns paging
        // off.
        await(() -> rows(list).getCount() == 25);
        assertFalse(list.isPullLoadEnable());
        // A refresh goes back to the first page and turns paging on again.
        gift.onPullRefresh(0);
        await(() -> rows(list).getCount() == 10);
        assertTrue(list.isPullLoadEnable());
    }

    /** The empty state, and the search screen's keywords reload the list. */
    @Test
    public void searchReloadsWithKeywords() throws Exception {
        gift.findViewById(R.id.fragment_gifts_searchlayout).performClick();
        await(() -> shadowOf(gift).peekNextStartedActivity() != null);
        SearchActivity search = next(gift, SearchActivity.class);
        // The first EditText and Button on the search screen are taken as its keyword field and
        // its submit button.
        first(search, EditText.class).setText("耳机");
        first(search, Button.class).performClick();
        answer(gift, search);
        await(() -> rows(list).getCount() == 1);
        assertEquals("蓝牙耳机", row(0).getName());
        // A single match fits on one page, so paging stays off.
        assertFalse(list.isPullLoadEnable());

        search("没有这种商品");
        // A search with no matches swaps the list area for the empty view.
        await(() -> gift.findViewById(R.id.fl_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gift.findViewById(R.id.fl_notnull).getVisibility());
    }

    /** Checking counts and enables adding; the confirmed gifts go back to the caller with 100. */
    @Test
    public void checkedGiftsConfirmedGoBack() throws Exception {
        Button add = gift.findViewById(R.id.btn_add_choice);
        assertFalse(add.isEnabled());
        tap(0);
        tap(3);
        // Tapping toggles, so row 0 ends up unchecked and only row 3 stays checked, which makes
        // the count 1.
        tap(0);
        assertEquals("已选择1件商品", count());
        assertTrue(add.isEnabled());
        add.performClick();
        SelectGiftsActivity selected = next(gift, SelectGiftsActivity.class);
        // The checked goods go to the selection screen as JSON in the gift extra.
        assertTrue(selected.getIntent().getStringExtra("gift").contains("\"goods_id\":\"104\",\"goods_name\":\"保温杯\",\"price\":\"¥ 12.00\""));
        first(selected, Button.class).performClick();
        answer(gift, selected);
        assertTrue(gift.isFinishing());
        assertEquals(100, shadowOf(gift).getResultCode());
        // The picker finishes with 100, and giftnum carries how many goods were confirmed.
        assertEquals(1, shadowOf(gift).getResultIntent().getIntExtra("giftnum", 0));
    }

    /** A change left unconfirmed (99) makes back ask first; cancel stays, confirm leaves. */
    @Test
    public void unconfirmedChangeMakesBackAsk() throws Exception {
        tap(1);
        tap(2);
        gift.findViewById(R.id.btn_add_choice).performClick();
        SelectGiftsActivity selected = next(gift, SelectGiftsActivity.class);
        // Unchecking a good there and pressing back leaves the change unconfirmed, which the
        // screen reports with code 99.
        first(selected, android.widget.ListView.class).setItemChecked(0, false);
        selected.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(gift, selected);
        assertEquals(99, shadowOf(selected).getResultCode());
        // After a 99, back asks for confirmation; cancelling keeps the picker open.
        gift.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.cancelButton.performClick();
        assertFalse(gift.isFinishing());
        // The top back button asks the same question, and confirming closes the picker.
        gift.findViewById(R.id.top_view_back).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        assertTrue(gift.isFinishing());
    }

    /** The rule: checks survive a reload; goods gone from the new list no longer count. */
    @Test
    public void checkedCountKeptAcrossReload() throws Exception {
        tap(0);
        tap(5);
        GOODS before = row(0);
        gift.onPullRefresh(0);
        // The reload is detected by object identity: row 0 is replaced by a new GOODS even though
        // it is the same good.
        await(() -> row(0) != before);
        assertEquals("已选择2件商品", count());
        // Checks are restored onto the reloaded goods by position in the list.
        assertTrue(row(0).isChecked() && row(5).isChecked() && !row(1).isChecked());
        search("T恤");
        await(() -> rows(list).getCount() == 1);
        // A search that leaves only one of the two checked goods lowers the count to 1.
        assertEquals("已选择1件商品", count());
    }
}
