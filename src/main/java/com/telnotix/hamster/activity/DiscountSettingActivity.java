/*
 * Edits a coupon's discount rule and hands it back to the caller. Radio buttons pick the type, and
 * three fields hold the amounts and the value. Gift state comes from the extras or, after the
 * add-gift button, from GiftChooseActivity through onActivityResult. Confirm returns the current
 * form; clear returns only act_type -1 and drops everything else.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ecmoban.android.shopkeeper.coopyph.R;

/**
 * The coupon's discount setting: gift (act_type 0, gifts from GiftChooseActivity), cash (1) or
 * discount (2), with minimum and maximum amounts and the cash or discount value. Confirm returns
 * 100 with "act_type", "min_amount", "max_amount", "act_type_ext", "gift" and "giftnum"; "not
 * set" returns 100 with act_type -1.
 */
public class DiscountSettingActivity extends BaseActivity {

    /**
     * The order sets act_type: index 0 is gift, 1 is cash and 2 is discount.
     */
    private static final int[] LABELS = {R.string.discount_setting_gift, R.string.discount_setting_cash,
            R.string.discount_setting_discount};

    /**
     * Gift data is passed through unchanged unless GiftChooseActivity returns new values.
     */
    private String gift;
    private int giftNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent extras = getIntent();
        gift = extras.getStringExtra("gift");
        giftNum = extras.getIntExtra("giftnum", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final RadioGroup types = new RadioGroup(this);
        for (int i = 0; i < LABELS.length; i++) {
            RadioButton type = new RadioButton(this);
            // Each id is act_type plus 1, so the checked id minus 1 gives back the type.
            type.setId(i + 1);
            type.setText(LABELS[i]);
            types.addView(type);
        }
        int actType = extras.getIntExtra("act_type", -1);
        // A missing or out-of-range type leaves no button checked.
        if (actType >= 0 && actType < LABELS.length) {
            types.check(actType + 1);
        }
        layout.addView(types);
        final EditText minAmount = field(layout, R.string.coupon_min_amount, extras.getStringExtra("min_amount"));
        final EditText maxAmount = field(layout, R.string.coupon_max_amount, extras.getStringExtra("max_amount"));
        final EditText typeExt = field(layout, R.string.coupon_act_type_ext, extras.getStringExtra("act_type_ext"));
        button(layout, R.string.coupon_add_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(DiscountSettingActivity.this, GiftChooseActivity.class), 101);
            }
        });
        button(layout, R.string.choose_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                int checked = types.getCheckedRadioButtonId();
                // If cash is checked, the id is 2 and act_type is 1; if nothing is checked, the id
                // is NO_ID and act_type is -1.
                data.putExtra("act_type", checked == View.NO_ID ? -1 : checked - 1);
                // The amounts go back as the typed text, unparsed and possibly empty.
                data.putExtra("min_amount", minAmount.getText().toString());
                data.putExtra("max_amount", maxAmount.getText().toString());
                data.putExtra("act_type_ext", typeExt.getText().toString());
                data.putExtra("gift", gift);
                data.putExtra("giftnum", giftNum);
                setResult(100, data);
                finish();
            }
        });
        button(layout, R.string.choose_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only act_type is set; readers of the other extras get their defaults.
                setResult(100, new Intent().putExtra("act_type", -1));
                finish();
            }
        });
        setContentView(layout);
    }

    /**
     * Adds an EditText with a hint, prefilled with the value; a null value leaves it empty.
     */
    private EditText field(LinearLayout layout, int hint, String value) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setText(value);
        layout.addView(field);
        return field;
    }

    private Button button(LinearLayout layout, int text) {
        Button button = new Button(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gift picker's result code 100 is taken; any other code, such as from a back
        // press, keeps the earlier gift.
        if (requestCode == 101 && resultCode == 100) {
            gift = data.getStringExtra("gift");
            giftNum = data.getIntExtra("giftnum", 0);
        }
    }
}
