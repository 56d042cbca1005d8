/*
 * Edits an order's consignee, mobile number and address. The form is filled from the address
 * extra. Save writes the trimmed fields back into that object and sends it with order_id through
 * AddressPresenter. The answer either closes the screen with RESULT_OK or shows the server's
 * error.
 */
package com.telnotix.hamster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.component.view.MessageToast;
import com.telnotix.hamster.model.ADDRESS;
import com.telnotix.hamster.model.ApiResult;

import core.common.data.api.AddressPresenter;
import core.common.data.api.ApiCallback;

/**
 * Edits a consignee address ("address") of an order ("order_id"); once saved it is the order's
 * address and the screen returns RESULT_OK.
 */
public class CustomerAddressEditActivity extends BaseActivity implements ApiCallback {

    private EditText consigneeEdit, mobileEdit, addressEdit;
    private ADDRESS address;
    private AddressPresenter addressPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_customer_address_edit);
        // Extras arrive as a deserialized copy, so edits made here do not change the caller's
        // object.
        address = (ADDRESS) getIntent().getSerializableExtra("address");
        consigneeEdit = (EditText) findViewById(R.id.et_consignee);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        addressEdit = (EditText) findViewById(R.id.et_address);
        consigneeEdit.setText(address.getConsignee());
        mobileEdit.setText(address.getMobile());
        addressEdit.setText(address.getAddress());
        addressPresenter = new AddressPresenter(this);
        addressPresenter.addResponseListener(this);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are written into the object before the request, so after a failure it
                // already holds the new values and a retry sends them again.
                address.setConsignee(consigneeEdit.getText().toString().trim());
                address.setMobile(mobileEdit.getText().toString().trim());
                address.setAddress(addressEdit.getText().toString().trim());
                addressPresenter.updateAddress(getIntent().getStringExtra("order_id"), address);
            }
        });
    }

    @Override
    public void onRequestResult(String url, String errorDesc, ApiResult result) {
        if (result.getStatus() == 1) {
            // No data comes back; only the result code marks success.
            setResult(RESULT_OK);
            finish();
        } else {
            new MessageToast(this, errorDesc).show();
        }
    }
}
