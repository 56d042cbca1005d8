/*
 * Edits the user name in a one-field form. Save sends the trimmed text to UserApi. The answer
 * either returns the name to the caller or shows the server's error.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.component.view.MessageToast;
import com.telnotix.hamster.model.ApiResult;

import core.common.data.api.ApiCallback;
import core.common.data.api.UserApi;

/**
 * Changes the user's name, starting from "user_name"; a saved name comes back as RESULT_OK with
 * "user_name".
 */
public class ChangeUsernameActivity extends BaseActivity implements ApiCallback {

    private EditText nameEdit;
    private UserApi userApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_field);
        ((TextView) findViewById(R.id.tv_edit_title)).setText(R.string.change_username);
        nameEdit = (EditText) findViewById(R.id.et_content);
        nameEdit.setText(getIntent().getStringExtra("user_name"));
        userApi = new UserApi(this);
        userApi.addResponseListener(this);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that surrounding spaces are never sent.
                userApi.updateUsername(nameEdit.getText().toString().trim());
            }
        });
    }

    @Override
    public void onRequestResult(String url, String errorDesc, ApiResult result) {
        if (result.getStatus() == 1) {
            // The returned name is read from the field again and trimmed the same way as the one
            // sent.
            setResult(RESULT_OK, new Intent().putExtra("user_name", nameEdit.getText().toString().trim()));
            finish();
        } else {
            // On failure the screen stays open so the user can try again.
            new MessageToast(this, errorDesc).show();
        }
    }
}
