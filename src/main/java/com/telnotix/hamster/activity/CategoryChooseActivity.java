/*
 * Lists the goods categories with checkboxes and returns the checked ones as JSON. load asks
 * GoodsModel for the categories. On success the base class calls onLoaded, which shows every
 * category unchecked.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;

import com.telnotix.hamster.model.CATEGORY;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import core.app.api.model.GoodsModel;

/**
 * The shop's goods categories from the server. Confirm returns 100 with the checked ones
 * ("category", {"category":[...]}) and their number ("categorynum").
 */
public class CategoryChooseActivity extends CheckListActivity {

    private GoodsModel goodsModel;

    @Override
    protected void load() {
        goodsModel = new GoodsModel(this);
        goodsModel.addResponseListener(this);
        goodsModel.getCategories();
    }

    @Override
    protected void onLoaded() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Boolean> checked = new ArrayList<>();
        for (CATEGORY category : goodsModel.categories) {
            names.add(category.getCat_name());
            checked.add(false);
        }
        showRows(names, checked);
    }

    @Override
    protected void onConfirm(ArrayList<Integer> checked) {
        try {
            JSONArray array = new JSONArray();
            // The positions index categories because the rows were built from it in order.
            // Checking rows 0 and 2 yields two entries and a categorynum of 2.
            for (int i : checked) {
                array.put(goodsModel.categories.get(i).toJson());
            }
            Intent data = new Intent();
            data.putExtra("category", new JSONObject().put("category", array).toString());
            data.putExtra("categorynum", checked.size());
            setResult(100, data);
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
