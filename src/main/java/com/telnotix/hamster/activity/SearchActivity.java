/*
 * Builds a one-line keyword box with a search button beside it and returns the entered keywords to
 * the caller.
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
 * Keyword entry, prefilled with the "KEYWORDS" extra; search returns 100 with "KEYWORDS".
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        final EditText keywordsEdit = new EditText(this);
        keywordsEdit.setHint(R.string.gift_search_hint);
        keywordsEdit.setText(getIntent().getStringExtra("KEYWORDS"));
        // Width 0 with weight 1 lets the box take all the width the button leaves in the default
        // horizontal layout.
        layout.addView(keywordsEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button search = new Button(this);
        search.setText(R.string.choose_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are cut, so "  shoes " returns "shoes"; a blank
                // entry returns an empty string.
                setResult(100, new Intent().putExtra("KEYWORDS", keywordsEdit.getText().toString().trim()));
                finish();
            }
        });
        layout.addView(search);
        setContentView(layout);
    }
}
