/*
 * Rebuilds the already chosen gifts from the JSON extra, shows them all checked, and returns those
 * still checked. gifts keeps the parsed items in row order. Confirm's indices and the back-key
 * check both rely on gifts matching the rows.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.view.KeyEvent;

import com.telnotix.hamster.model.GiftItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The gifts checked in GiftChooseActivity ("gift" extra, {"gift":[...]}): unchecking drops one.
 * Confirm returns 100 with the kept gifts ("gift", "giftnum"); back after a change returns 99.
 */
public class SelectGiftsActivity extends CheckListActivity {

    private final ArrayList<GiftItem> gifts = new ArrayList<>();

    @Override
    protected void load() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Boolean> checked = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(getIntent().getStringExtra("gift")).getJSONArray("gift");
            for (int i = 0; i < array.length(); i++) {
                GiftItem gift = GiftItem.fromJson(array.getJSONObject(i));
                gifts.add(gift);
                names.add(gift.getName());
                checked.add(true);
            }
        } catch (JSONException | NullPointerException e) {
            // A JSONException or NullPointerException while reading stops the loop and empties
            // gifts.
            gifts.clear();
        }
        showRows(names, checked);
    }

    @Override
    protected void onConfirm(ArrayList<Integer> checked) {
        JSONArray array = new JSONArray();
        try {
            for (int i : checked) {
                array.put(gifts.get(i).toJson());
            }
            Intent data = new Intent();
            data.putExtra("gift", new JSONObject().put("gift", array).toString());
            // giftnum is the kept count, so unchecking one of three gifts gives 2.
            data.putExtra("giftnum", checked.size());
            setResult(100, data);
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back signals a change only when some row was unchecked. With three gifts and two
        // checked, 2 != 3, so it returns 99 without data. With all checked, back behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && listView.getCheckedItemCount() != gifts.size()) {
            setResult(99);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
