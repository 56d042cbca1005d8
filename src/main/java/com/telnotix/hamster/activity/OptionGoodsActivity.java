/*
 * Offers three range choices and maps the one taken to a result code that also tells which range
 * is being set. The first choice returns at once without data. The other two open a picker with
 * request code 2 or 3, and onActivityResult passes the picker's data back under a code built from
 * that request code.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ecmoban.android.shopkeeper.coopyph.R;

/**
 * The coupon range choice: all goods, part by category (CategoryChooseActivity) or part by goods
 * (GoodsChooseActivity). For "type" "1" (usable range) it returns 101, 102 or 103; for "2"
 * (voucher range) 1010, 1020 or 1030, with the picker's extras.
 */
public class OptionGoodsActivity extends BaseActivity {

    private boolean voucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than "2", including no type at all, gives the usable-range codes.
        voucher = "2".equals(getIntent().getStringExtra("type"));
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[] {
                getString(R.string.add_discount_all_goods), getString(R.string.add_discount_part_category),
                getString(R.string.add_discount_part_goods)}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    setResult(resultCode(1));
                    finish();
                } else if (position == 1) {
                    startActivityForResult(new Intent(OptionGoodsActivity.this, CategoryChooseActivity.class)
                            .putExtra("type", "coupon"), 2);
                } else {
                    startActivityForResult(new Intent(OptionGoodsActivity.this, GoodsChooseActivity.class), 3);
                }
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker's 100 completes the choice; any other result leaves this list open for
        // another pick.
        if (resultCode == 100) {
            setResult(resultCode(requestCode), data);
            finish();
        }
    }

    /** The result code of choice n (1 all, 2 category, 3 goods) for this range. */
    private int resultCode(int n) {
        // Request codes 2 and 3 equal the choice numbers, so they go straight in. Choosing goods
        // for a voucher gives 1000 + 10 × 3 = 1030, and choosing category for a usable range gives
        // 100 + 2 = 102.
        return voucher ? 1000 + 10 * n : 100 + n;
    }
}
