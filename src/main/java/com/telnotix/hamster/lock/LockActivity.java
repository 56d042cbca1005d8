/*
 * Asks for the stored lock password and ends with a result code telling the caller what was
 * chosen. The lock is read fresh from LockManager on each click. RESULT_OK is -1 in Android, so it
 * stays apart from the 100 and 200 codes.
 */
package com.telnotix.hamster.lock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.hamster.model.LOCAL_LOCK;

/**
 * The unlock screen: the stored lock's password unlocks (RESULT_OK); close, or back, gives 100;
 * clear removes the stored lock and gives 200.
 */
public class LockActivity extends Activity implements View.OnClickListener {

    public static final int RESULT_CLOSE = 100;
    public static final int RESULT_CLEAR = 200;

    private LockManager lockManager;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lock_unlock);
        lockManager = new LockManager(this);
        password = (EditText) findViewById(R.id.et_lock_password);
        findViewById(R.id.btn_lock_unlock).setOnClickListener(this);
        findViewById(R.id.btn_lock_close).setOnClickListener(this);
        findViewById(R.id.btn_lock_clear).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back counts the same as the close button.
        setResult(RESULT_CLOSE);
        finish();
    }

    @Override
    public void onClick(View v) {
        LOCAL_LOCK lock = lockManager.getLocalLock();
        switch (v.getId()) {
            case R.id.btn_lock_unlock:
                // The entry must equal the stored password exactly. A wrong one clears the box,
                // shows a message and returns before finish, so the screen stays open.
                if (!lock.getPassword().equals(password.getText().toString())) {
                    password.setText("");
                    Toast.makeText(this, R.string.lock_password_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK);
                break;
            case R.id.btn_lock_close:
                setResult(RESULT_CLOSE);
                break;
            case R.id.btn_lock_clear:
                // The lock is cleared for the server stored in it before the result is set.
                lockManager.clearLock(lock.getApi());
                setResult(RESULT_CLEAR);
                break;
            default:
                // Clicks on other views end here without setting a result or finishing.
                return;
        }
        finish();
    }
}
