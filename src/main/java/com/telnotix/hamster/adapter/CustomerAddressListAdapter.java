/*
 * Adapts a list of addresses to rows showing consignee, mobile and address, and passes taps to one
 * listener. The adapter keeps the caller's list itself, so getCount and getView reflect whatever
 * that list holds when the view refreshes.
 */
package com.telnotix.hamster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.hamster.model.ADDRESS;

import java.util.ArrayList;

/**
 * Rows of consignee addresses; a tap on a row or on its edit button goes to the listener with the
 * view tapped.
 */
public class CustomerAddressListAdapter extends BaseAdapter {

    public interface AddressItemListener {
        void onItemClick(View v, int position);
    }

    private final Context context;
    private final ArrayList<ADDRESS> list;
    /**
     * May be set after the adapter is attached. Click handlers read it at tap time, and while it
     * is null taps do nothing.
     */
    private AddressItemListener listener;

    public CustomerAddressListAdapter(Context context, ArrayList<ADDRESS> list) {
        this.context = context;
        this.list = list;
    }

    public void setAddressItemListener(AddressItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ADDRESS getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused when Android passes one back, so every field and handler below is set on
        // each call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_customer_address, null);
        }
        ADDRESS address = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_consignee)).setText(address.getConsignee());
        ((TextView) convertView.findViewById(R.id.tv_mobile)).setText(address.getMobile());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(address.getAddress());
        // A fresh handler per call captures this position, so a recycled row reports its new
        // position, not its old one. The listener tells the row from the edit button by the view
        // it receives.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        };
        convertView.setOnClickListener(click);
        convertView.findViewById(R.id.ll_edit_address).setOnClickListener(click);
        return convertView;
    }
}
