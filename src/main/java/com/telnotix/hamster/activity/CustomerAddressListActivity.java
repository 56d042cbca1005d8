/*
 * Shows the consignee addresses for one order and lets the user either pick one or edit one.
 * onCreate reads order_id and the current address from the intent, registers this activity as
 * listener on an AddressPresenter, wires the list, and then asks for the addresses. Replies come
 * back through onRequestResult, keyed by url. Picking a row asks the presenter to set that address
 * on the order, while editing opens CustomerAddressEditActivity with request 101. Both paths end
 * with RESULT_OK and finish once the server or the edit screen reports success.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import core.common.data.api.AddressPresenter;
import core.common.data.api.ApiCallback;

import com.telnotix.component.view.TelnoTixTopView;
import com.telnotix.component.view.MessageToast;
import com.telnotix.hamster.adapter.CustomerAddressListAdapter;
import com.telnotix.hamster.model.ADDRESS;
import com.telnotix.hamster.model.ApiResult;
import com.telnotix.util.StatusBarUtil;
import com.telnotix.util.Logger;
import com.ecmoban.android.shopkeeper.coopyph.R;

import java.util.ArrayList;

/**
 * 选择收货地址界面
 */
public class CustomerAddressListActivity extends BaseActivity implements ApiCallback
{
    @BindView(R.id.address_list_topview)
    TelnoTixTopView addressListTopview;
    @BindView(R.id.lv_address_list)
    ListView lvAddressList;
    private String orderId;
    /**
     * Address handed in by the caller; it is put at the top of the list on every load.
     */
    private ADDRESS address;
    private AddressPresenter addressPresenter; /*收货人地址*/
    /**
     * Refilled in place on each load, after which the adapter is notified.
     */
    private ArrayList<ADDRESS> addressList = new ArrayList<>();
    private CustomerAddressListAdapter addressAdapter;
    
    
    private void initViews()
    {
        addressListTopview.setLeftBackImage(R.drawable.header_back_arrow, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        addressListTopview.setTitleText(R.string.sk_customer_address_list);
    
        /*填充地址列表*/
        addressAdapter = new CustomerAddressListAdapter(this, addressList);
        lvAddressList.setAdapter(addressAdapter);
        addressAdapter.setAddressItemListener(new CustomerAddressListAdapter.AddressItemListener()
        {
            @Override
            public void onItemClick(View v, int position)
            {
                switch (v.getId())
                {
                    // The edit control inside a row; any other clicked view counts as choosing
                    // that address.
                    case R.id.ll_edit_address:
                        Intent intent = new Intent(CustomerAddressListActivity.this,CustomerAddressEditActivity.class);
                        intent.putExtra("order_id",orderId);
                        intent.putExtra("address",addressAdapter.getItem(position));
                        startActivityForResult(intent,101);
                        break;
                    default:
                        // A row whose address id is 0 is not sent to the server, so tapping it
                        // does nothing.
                        if(addressAdapter.getItem(position).getId()!=0){
                            addressPresenter.selectAddress(orderId,addressAdapter.getItem(position));
                        }
                        break;
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the edit screen; its RESULT_OK is passed up to the caller the same way a
        // successful selection is.
        if(requestCode == 101 && resultCode == RESULT_OK){//操作完成
            this.setResult(RESULT_OK);
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_customer_address_list);
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, true,AppContext.getColor(cn.itguy.zxingportrait.R.color.white));
        orderId = getIntent().getStringExtra("order_id");
        address = (ADDRESS) getIntent().getSerializableExtra("address");
        addressPresenter = new AddressPresenter(this);
        addressPresenter.addResponseListener(this);
        // initViews runs before loadAddressList, so addressAdapter already exists when the list
        // reply is handled.
        initViews();
        addressPresenter.loadAddressList(orderId);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    /**
     * 返回数据
     */
    @Override
    public void onRequestResult(String url, String errorDesc, ApiResult result) {
        Logger.d("===url===" + url);
        if(url == "admin/order/consignee/list"){
            if(result.getStatus() == 1){
                /*地址列表加载成功>>填充*/
                addressList.clear();
                // The loaded addresses come first, then the passed-in address is inserted at index
                // 0; for example, three loaded addresses give four rows with the current one
                // first.
                addressList.addAll(addressPresenter.addresses);
                addressList.add(0, address);
                Logger.d("===address===" + addressList.size());
                addressAdapter.notifyDataSetChanged();
                
            }
        }
        else if(url == "admin/order/operate/consignee"){
            // Status 1 for the consignee operation means the order now uses the chosen address;
            // any other status shows the server's error text and stays open.
            if(result.getStatus() == 1){//操作成功
                this.setResult(RESULT_OK);
                finish();
            }
            else{
                new MessageToast(this, result.getErrorDesc()).show();
            }
        }
    }
}
