/*
 * Edits one shop field, chosen by the type extra, and saves it through the shop model. onCreate
 * fills the title and text box and wires save to updateShopInfo. The reply comes back through
 * onRequestResult because this screen registers as the model's listener. Success posts EDITSHOP
 * and closes the screen; failure keeps it open and shows a toast.
 */
package com.telnotix.hamster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.component.view.MessageToast;
import com.telnotix.hamster.model.ApiResult;
import com.telnotix.util.event.MessageEvent;

import core.common.data.api.ApiCallback;
import core.network.api.model.ShopModel;

import de.greenrobot.event.EventBus;

/**
 * Edits one text of the shop: "type" 1 the phone, 2 the address, 3 the introduction, starting
 * from "content". A saved change posts "EDITSHOP" so the shop screen reloads.
 */
public class ShopEditActivity extends BaseActivity implements ApiCallback {

    /**
     * Titles are in type order and read at index type - 1, so type must be 1, 2 or 3.
     */
    private static final int[] TITLES = {R.string.shop_edit_phone, R.string.shop_edit_address,
            R.string.shop_edit_introduction};

    private int type;
    private EditText contentEdit;
    private ShopModel shopModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_field);
        // A missing type falls back to 1, the phone.
        type = getIntent().getIntExtra("type", 1);
        ((TextView) findViewById(R.id.tv_edit_title)).setText(TITLES[type - 1]);
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.setText(getIntent().getStringExtra("content"));
        shopModel = new ShopModel(this);
        shopModel.addResponseListener(this);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = contentEdit.getText().toString();
                // The typed text fills only the argument for the current type, and the other two
                // text arguments get empty strings. The type itself is passed too, along with the
                // stored "shopapi" preference, or an empty string if that is unset.
                shopModel.updateShopInfo(session, 0, type == 1 ? text : "", 0, 0, type == 2 ? text : "",
                        type == 3 ? text : "", type, getSharedPreferences("userInfo", MODE_PRIVATE).getString("shopapi", ""),
                        "", "");
            }
        });
    }

    @Override
    public void onRequestResult(String url, String errorDesc, ApiResult result) {
        if (result.getStatus() == 1) {
            EventBus.getDefault().post(new MessageEvent("EDITSHOP"));
            finish();
        } else {
            new MessageToast(this, getString(R.string.edit_shop_failed) + " " + errorDesc).show();
        }
    }
}
