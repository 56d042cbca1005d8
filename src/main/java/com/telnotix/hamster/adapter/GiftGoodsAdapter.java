/*
 * Adapts a list of goods to gift-picker rows and passes row taps to one listener. The adapter only
 * draws each item's checked flag; nothing here changes that flag. list is public and may be
 * swapped, after which a refresh shows the new list.
 */
package com.telnotix.hamster.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.hamster.model.GOODS;

import java.util.List;

/**
 * The gift picker's goods rows: check mark, name and price. A tap on a row goes to the listener.
 */
public class GiftGoodsAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public List<GOODS> list;
    private final Context context;
    private OnItemClickListener listener;

    public GiftGoodsAdapter(List<GOODS> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GOODS getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent without attaching keeps the row layout's own sizes.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_goods, parent, false);
        }
        // The price shown is gift_price unless it is empty, in which case shop_price is used. A
        // gift_price of "" with a shop_price of "12.00" shows "¥ 12.00".
        GOODS goods = list.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_goods_check)).setImageResource(
                goods.isChecked() ? R.drawable.goods_cb_checked : R.drawable.goods_cb_unchecked);
        ((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(goods.getName());
        ((TextView) convertView.findViewById(R.id.tv_goods_price)).setText("¥ "
                + (TextUtils.isEmpty(goods.getGift_price()) ? goods.getShop_price() : goods.getGift_price()));
        // Set on every call, so a reused row reports the position it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        return convertView;
    }
}
