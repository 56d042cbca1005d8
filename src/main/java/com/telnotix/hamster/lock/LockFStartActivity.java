/*
 * Takes a pattern typed as digits, checks it, and saves it into the stored lock for the current
 * server with the lock turned on. The stored lock is read, given the server, the pattern and the
 * on flag, then saved.
 */
package com.telnotix.hamster.lock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.ecmoban.android.shopkeeper.coopyph.TelnoTixApplication;
import com.telnotix.component.view.MessageToast;
import com.telnotix.hamster.model.LOCAL_LOCK;

/**
 * Sets the gesture lock for the current server: the pattern is entered as the numbers of its
 * points (1-9), at least four; saving turns the lock on.
 */
public class LockFStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_field);
        ((TextView) findViewById(R.id.tv_edit_title)).setText(R.string.lock_set);
        final EditText patternEdit = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pattern = patternEdit.getText().toString();
                // Four to nine digits, each from 1 to 9. "1235" passes, while "123", "1230" and
                // any ten-digit entry fail, all with the same message. Repeats such as "1111" are
                // allowed.
                if (!pattern.matches("[1-9]{4,9}")) {
                    new MessageToast(LockFStartActivity.this, getString(R.string.lock_too_short)).show();
                    return;
                }
                LockManager lockManager = new LockManager(LockFStartActivity.this);
                LOCAL_LOCK lock = lockManager.getLocalLock();
                lock.setApi(((TelnoTixApplication) getApplication()).getServerConfig());
                lock.setPassword(pattern);
                lock.setIs_lock(true);
                lockManager.saveLocalLock(lock);
                // The screen closes only after a save; a rejected pattern keeps it open for
                // another try.
                finish();
            }
        });
    }
}
