/*
 * Shows one on/off switch that edits either the lock flag or the fingerprint flag of the stored
 * LOCAL_LOCK. showSwitch is shared with the fingerprint screen, which passes finger as true, and
 * every toggle is written through LockManager at once.
 */
package com.telnotix.hamster.lock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.hamster.model.LOCAL_LOCK;

/**
 * Switches the gesture lock that has been set on or off.
 */
public class LockStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSwitch(this, R.string.lock_switch, false);
    }

    /** Shows the layout's switch with the lock's state; changes are saved at once. */
    static void showSwitch(Activity activity, int title, final boolean finger) {
        activity.setContentView(R.layout.act_switch);
        ((TextView) activity.findViewById(R.id.tv_switch_title)).setText(title);
        final LockManager lockManager = new LockManager(activity);
        Switch stateSwitch = (Switch) activity.findViewById(R.id.sw_state);
        LOCAL_LOCK lock = lockManager.getLocalLock();
        // The state is set before the listener is attached, so opening the screen saves nothing.
        stateSwitch.setChecked(finger ? lock.isIs_finger_open() : lock.isIs_lock());
        stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Rereads the stored lock rather than reusing the one read above. This way the
                // api, the password and the other flag are written back as they are now, not as
                // they were when the screen opened.
                LOCAL_LOCK lock = lockManager.getLocalLock();
                if (finger) {
                    lock.setIs_finger_open(checked);
                } else {
                    lock.setIs_lock(checked);
                }
                lockManager.saveLocalLock(lock);
            }
        });
    }
}
