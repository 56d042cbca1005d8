/*
 * Builds a text box and a confirm button in code. The box starts with the caller's remark, and
 * confirm hands back whatever it holds.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ecmoban.android.shopkeeper.coopyph.R;

/**
 * The coupon's usage remark, prefilled with the "remark" extra; confirm returns 100 with "remark".
 */
public class RemarkChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText remarkEdit = new EditText(this);
        remarkEdit.setHint(R.string.add_ciopon_remarks_toast);
        // A missing extra leaves the box empty, since setText with null shows no text.
        remarkEdit.setText(getIntent().getStringExtra("remark"));
        layout.addView(remarkEdit);
        Button confirm = new Button(this);
        confirm.setText(R.string.choose_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes back untrimmed and may be empty, so the caller gets exactly what
                // was typed.
                setResult(100, new Intent().putExtra("remark", remarkEdit.getText().toString()));
                finish();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }
}
