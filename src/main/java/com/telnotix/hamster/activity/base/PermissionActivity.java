/*
 * Lets a subclass ask for several runtime permissions with one callback. requestPermission checks
 * which permissions are missing. It either answers at once or stores the callback and rationale
 * until onRequestPermissionsResult arrives. Only one request is pending at a time, so a second
 * call before the answer replaces the first callback.
 */
package com.telnotix.hamster.activity.base;

import android.content.pm.PackageManager;

import com.telnotix.component.view.MessageToast;
import com.telnotix.hamster.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that asks for runtime permissions before it uses the camera or storage, and names the
 * file a camera shot is written to.
 */
public class PermissionActivity extends BaseActivity {

    /**
     * Marks this class's own request, so results for other request codes are ignored.
     */
    private static final int REQUEST_PERMISSION = 7001;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /** The name (without ".jpg") of the file in external storage a camera shot goes to. */
    protected String photoFileName = "sk_photo_" + System.currentTimeMillis();

    private PermissionCallback pendingCallback;
    private String pendingRationale;

    /** Calls back at once when all are held; else asks, and a refusal shows the rationale. */
    public void requestPermission(String rationale, PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions list also lands here and is granted at once.
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        pendingCallback = callback;
        pendingRationale = rationale;
        requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION || pendingCallback == null) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        // Cleared before the callback runs, so the callback can start a new request without that
        // request being wiped.
        pendingCallback = null;
        // An empty result array, which Android gives when the request is interrupted, counts as
        // denied. Otherwise every permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            new MessageToast(this, pendingRationale).show();
            callback.onDenied();
        }
    }
}
