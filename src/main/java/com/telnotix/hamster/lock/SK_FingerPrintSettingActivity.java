/*
 * Opens the shared switch screen with finger set, so the switch reads and saves LOCAL_LOCK's
 * fingerprint flag rather than its lock flag.
 */
package com.telnotix.hamster.lock;

import android.app.Activity;
import android.os.Bundle;

import com.ecmoban.android.shopkeeper.coopyph.R;

/**
 * Switches unlocking by fingerprint on or off.
 */
public class SK_FingerPrintSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockStartActivity.showSwitch(this, R.string.fingerprint_switch, true);
    }
}
