/*
 * Runs a two-step region picker over a single list. provinceId is 0 while provinces are shown.
 * Picking a province stores its id and reloads the list with that province's regions; picking from
 * that second list posts the pair on EventBus and closes the screen. Both loads go through
 * shopModel, whose regions array backs the rows.
 */
package com.telnotix.hamster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telnotix.component.view.MessageToast;
import com.telnotix.hamster.model.ApiResult;
import com.telnotix.util.event.MessageEvent;

import core.common.data.api.ApiCallback;
import core.network.api.model.ShopModel;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Picks the shop's area: the provinces from the server, then the chosen province's cities; the
 * chosen pair is posted as event 88 named "provinceId===cityId".
 */
public class AddressActivity extends BaseActivity implements ApiCallback {

    private ShopModel shopModel;
    private ArrayAdapter<String> adapter;
    /**
     * Zero means no province has been chosen yet, which decides what a row tap does.
     */
    private int provinceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(listView);
        setTitle(getIntent().getStringExtra("province") + " " + getIntent().getStringExtra("city"));
        shopModel = new ShopModel(this);
        shopModel.addResponseListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rows were filled from regions in the same order, so the position indexes the
                // matching entry.
                JSONObject region = shopModel.regions.optJSONObject(position);
                if (provinceId == 0) {
                    provinceId = region.optInt("id");
                    loadRegions(provinceId);
                } else {
                    // Choosing province 5 and then city 51 posts the name "5===51".
                    EventBus.getDefault().post(new MessageEvent(88, provinceId + "===" + region.optInt("id")));
                    finish();
                }
            }
        });
        loadRegions(0);
    }

    private void loadRegions(int parentId) {
        // The shop API base comes from the userInfo preferences; the first call passes 0 to list
        // the provinces.
        shopModel.getRegions(session, getSharedPreferences("userInfo", MODE_PRIVATE).getString("shopapi", ""), parentId);
    }

    @Override
    public void onRequestResult(String url, String errorDesc, ApiResult result) {
        // Cleared on every answer, so a failed load leaves an empty list and shows the server's
        // message as a toast.
        adapter.clear();
        for (int i = 0; result.getStatus() == 1 && i < shopModel.regions.length(); i++) {
            adapter.add(shopModel.regions.optJSONObject(i).optString("name"));
        }
        if (result.getStatus() != 1) {
            new MessageToast(this, errorDesc).show();
        }
    }
}
