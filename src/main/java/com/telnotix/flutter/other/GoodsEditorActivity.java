/*
 * Shows the passed description in an edit field and, on save, returns the field's text to the
 * caller.
 */
package com.telnotix.flutter.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ecmoban.android.shopkeeper.coopyph.R;

/**
 * Edits a goods description: opens with CONTENT_PARAM (and goods_id) and returns the edited text
 * as RESULT_PARAM with RESULT_OK when saved.
 */
public class GoodsEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_goods_editor);
        final EditText content = (EditText) findViewById(R.id.et_goods_content);
        // A missing extra leaves the field empty.
        content.setText(getIntent().getStringExtra("CONTENT_PARAM"));
        findViewById(R.id.btn_goods_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with back instead returns RESULT_CANCELED with no data, so callers must
                // check the result code.
                setResult(RESULT_OK, new Intent().putExtra("RESULT_PARAM", content.getText().toString()));
                finish();
            }
        });
    }
}
