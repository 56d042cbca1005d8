/*
 * Lists the shop's goods as unchecked rows and returns the checked ones as JSON. load creates the
 * model, registers this screen as its listener and requests the list. onLoaded turns goodsList
 * into row names, so it needs load to have run first. onConfirm gets the indices of the checked
 * rows, and these match goodsList because the rows were built from it in order.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;

import com.telnotix.hamster.model.GOODS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import core.app.api.model.GoodsModel;

/**
 * The shop's goods from the server. Confirm returns 100 with the checked ones ("goods",
 * {"goods":[...]}) and their number ("goodsnum").
 */
public class GoodsChooseActivity extends CheckListActivity {

    private GoodsModel goodsModel;

    @Override
    protected void load() {
        goodsModel = new GoodsModel(this);
        goodsModel.addResponseListener(this);
        // Set before the request, because the same pagination object is passed into getGoodsList.
        pagination.count = 100;
        goodsModel.getGoodsList(session, "", "", "", "", 0, pagination, true, true);
    }

    @Override
    protected void onLoaded() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Boolean> checked = new ArrayList<>();
        for (GOODS goods : goodsModel.goodsList) {
            names.add(goods.getName());
            checked.add(false);
        }
        showRows(names, checked);
    }

    @Override
    protected void onConfirm(ArrayList<Integer> checked) {
        try {
            JSONArray array = new JSONArray();
            for (int i : checked) {
                array.put(goodsModel.goodsList.get(i).toJson());
            }
            Intent data = new Intent();
            data.putExtra("goods", new JSONObject().put("goods", array).toString());
            // An empty selection still returns 100, with {"goods":[]} and a goodsnum of 0.
            data.putExtra("goodsnum", checked.size());
            setResult(100, data);
        } catch (JSONException e) {
            // If any item fails to serialise, the caller gets RESULT_CANCELED and no partial list.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
