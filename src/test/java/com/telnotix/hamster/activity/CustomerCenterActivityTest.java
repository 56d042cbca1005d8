/*
 * Tests the customer centre screen against a logged-in server session. open logs in, builds the
 * screen and, for valid sessions, waits for the user's name to load. It returns the server's live
 * user record, so a test can change that record and watch the screen reload or be updated. Child
 * screens are reached through next and answered by hand with receiveResult. Lock states are
 * re-read by cycling the controller through pause and resume.
 */
package com.telnotix.hamster.activity;

import static com.telnotix.hamster.activity.ScreenKit.await;
import static com.telnotix.hamster.activity.ScreenKit.next;
import static com.telnotix.hamster.activity.ScreenKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.component.view.ConfirmDialog;
import com.telnotix.component.view.PhotoPickerDialog;
import com.telnotix.flutter.host.MainActivity;
import com.telnotix.hamster.lock.LockFStartActivity;
import com.telnotix.hamster.lock.LockStartActivity;
import com.telnotix.hamster.lock.SK_FingerPrintSettingActivity;
import com.telnotix.util.event.MessageEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ShopStubServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerCenterActivityTest {

    private ShopStubServer server;
    /**
     * The controller is kept so tests can pause and resume the screen and make it re-read the lock
     * settings.
     */
    private ActivityController<CustomerCenterActivity> controller;
    private CustomerCenterActivity center;

    /** Seen by EventBus: the last event name. */
    public static class Watcher {
        public String name;

        public void onEvent(MessageEvent event) {
            name = event.getName();
        }
    }

    private JSONObject open(String uid, String sid, String uname) throws Exception {
        server = ScreenKit.login(uid, sid, uname);
        controller = Robolectric.buildActivity(CustomerCenterActivity.class).setup();
        center = controller.get();
        // Only sids starting with "sid-" are valid sessions here; with any other sid the name
        // never loads, so waiting would time out.
        if (sid.startsWith("sid-")) {
            await(() -> !text(center, R.id.tv_center_name).isEmpty());
        }
        // The users array is indexed from 0, so uid "1" maps to index 0; this is the server's live
        // object, not a copy taken now.
        return server.store.getJSONArray("users").getJSONObject(Integer.parseInt(uid) - 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void merchantSeesTheirInfoAndThePhoneRow() throws Exception {
        open("1", "sid-merchant", "店主");
        assertEquals("店主", text(center, R.id.tv_center_name));
        assertEquals("13800000000", text(center, R.id.customercenter_phone));
        assertEquals("未绑定", text(center, R.id.customercenter_email));
        assertEquals("2026-12-01 09:30", text(center, R.id.tv_center_last_login));
        assertEquals(View.VISIBLE, center.findViewById(R.id.ll_phone).getVisibility());
        assertEquals("未设置", text(center, R.id.tv_state));
        assertEquals("已关闭", text(center, R.id.tv_fingerprint_state));
    }

    @Test
    public void staffHasNoPhoneRowAndAnEmptyPhoneIsUnbound() throws Exception {
        open("2", "sid-staff", "店员");
        assertEquals("未绑定", text(center, R.id.customercenter_phone));
        assertEquals("staff@shop.test", text(center, R.id.customercenter_email));
        assertEquals(View.GONE, center.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.ll_phone_view).getVisibility());
    }

    /** Takes a photo, crops it (the crop file holds the given bytes) and uploads it. */
    private JSONObject uploadAvatar(byte[] picture) throws Exception {
        JSONObject user = open("1", "sid-merchant", "店主");
        // The crop output file is written beforehand, and its name is the one the upload path is
        // checked against later.
        File crop = new File(Environment.getExternalStorageDirectory(), "sk_avater_temp.jpg");
        // The parent directory may not exist under Robolectric's external storage, and
        // FileOutputStream cannot create it.
        crop.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(crop)) {
            out.write(picture);
        }
        // With both permissions granted, the camera button starts the camera directly instead of
        // asking for permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        center.findViewById(R.id.customercenter_layout_img).performClick();
        ((PhotoPickerDialog) ShadowDialog.getLatestDialog()).cameraButton.performClick();
        // The camera is answered with OK and no data, which should make the screen start the crop
        // step next.
        Intent shot = shadowOf(center).getNextStartedActivityForResult().intent;
        shadowOf(center).receiveResult(shot, Activity.RESULT_OK, null);
        Intent cropIntent = shadowOf(center).getNextStartedActivityForResult().intent;
        // The crop is answered with an empty intent; the upload then reads the bytes already
        // placed in the crop file.
        shadowOf(center).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());
        return user;
    }

    @Test
    public void avatarFromTheCameraGoesUpAndReloads() throws Exception {
        final JSONObject user = uploadAvatar(ScreenKit.picture());
        // The server stores uploads under the user's id, here 1, followed by the file name.
        await(() -> user.getString("avator_img").endsWith("/uploads/1/sk_avater_temp.jpg"));
        await(() -> ScreenKit.shows(center, R.id.iv_user_img, user.getString("avator_img")));
        // Once the upload finishes, the loading dialog must be closed.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedAvatarUploadClosesTheLoadingDialog() throws Exception {
        // Zero bytes make the upload fail, so the user's avatar stays empty.
        JSONObject user = uploadAvatar(new byte[0]);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", user.getString("avator_img"));
    }

    @Test
    public void exitOpensTheLoginRouteAndPostsExit() throws Exception {
        open("1", "sid-merchant", "店主");
        Watcher watcher = new Watcher();
        // Registering before the click and unregistering after it catches the exit event, which is
        // delivered synchronously during the confirm click.
        EventBus.getDefault().register(watcher);
        center.findViewById(R.id.exit_login).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        EventBus.getDefault().unregister(watcher);
        Intent login = shadowOf(center).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // The login route travels as a JSON string extra carrying the page name and the current
        // user name.
        JSONObject route = new JSONObject(login.getStringExtra("route"));
        assertEquals("login", route.getString("page"));
        assertEquals("店主", route.getJSONObject("params").getString("username"));
        assertEquals("exit", watcher.name);
        assertTrue(center.isFinishing());
    }

    @Test
    public void phoneAndEmailScreensAndTheRefresh() throws Exception {
        JSONObject user = open("1", "sid-merchant", "店主");
        center.findViewById(R.id.ll_email).performClick();
        // The email row reuses the phone-binding screen and tells it apart by the type extra.
        assertEquals("staff_modify_mail", next(center, BindingPhoneActivity.class).getIntent().getStringExtra("type"));
        center.findViewById(R.id.ll_phone).performClick();
        ShowPhoneActivity show = next(center, ShowPhoneActivity.class);
        assertEquals("13800000000", show.getIntent().getStringExtra("phone"));
        // The server record is changed before the phone screen returns, so the refresh can only
        // come from a new load.
        user.put("mobile", "13911112222");
        // A cancelled result still triggers the reload.
        shadowOf(center).receiveResult(show.getIntent(), Activity.RESULT_CANCELED, null);
        await(() -> text(center, R.id.customercenter_phone).equals("13911112222"));
        center.findViewById(R.id.change_password).performClick();
        next(center, ChangePasswordActivity.class);
    }

    @Test
    public void gestureLockIsSetThenSwitched() throws Exception {
        open("1", "sid-merchant", "店主");
        center.findViewById(R.id.set_lock).performClick();
        LockFStartActivity set = next(center, LockFStartActivity.class);
        ((EditText) set.findViewById(R.id.et_content)).setText("12");
        set.findViewById(R.id.btn_save).performClick();
        // Two digits are rejected with a toast; four digits are then accepted.
        assertEquals(set.getString(R.string.lock_too_short), ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.et_content)).setText("1236");
        set.findViewById(R.id.btn_save).performClick();
        // The lock state is read again on resume, so pausing and resuming the screen shows the new
        // value.
        controller.pause().resume();
        assertEquals("已开启", text(center, R.id.tv_state));
        center.findViewById(R.id.set_lock).performClick();
        ((Switch) next(center, LockStartActivity.class).findViewById(R.id.sw_state)).setChecked(false);
        controller.pause().resume();
        assertEquals("已关闭", text(center, R.id.tv_state));
    }

    @Test
    public void fingerprintSettingOpensOnceTheUserIsLoaded() throws Exception {
        open("1", "sid-merchant", "店主");
        center.findViewById(R.id.set_fingerprint_lock).performClick();
        ((Switch) next(center, SK_FingerPrintSettingActivity.class).findViewById(R.id.sw_state)).setChecked(true);
        controller.pause().resume();
        assertEquals("已开启", text(center, R.id.tv_fingerprint_state));
    }

    @Test
    public void notLoggedInToasts() throws Exception {
        open("1", "wrong-sid", "");
        // The user load must finish failing before the clicks, so each one sees the not-logged-in
        // state.
        ScreenKit.settle();
        center.findViewById(R.id.set_lock).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        center.findViewById(R.id.set_fingerprint_lock).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        for (int row : new int[] {R.id.ll_center_name, R.id.ll_phone, R.id.ll_email}) {
            // Resetting before each click makes each assert see only that click's toast.
            ShadowToast.reset();
            center.findViewById(row).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        // None of the guarded rows may have started a screen.
        assertEquals(null, shadowOf(center).getNextStartedActivity());
    }

    @Test
    public void userNameIsChanged() throws Exception {
        JSONObject user = open("1", "sid-merchant", "店主");
        center.findViewById(R.id.ll_center_name).performClick();
        final ChangeUsernameActivity rename = next(center, ChangeUsernameActivity.class);
        // The rename screen opens pre-filled with the current name.
        assertEquals("店主", text(rename, R.id.et_content));
        ((EditText) rename.findViewById(R.id.et_content)).setText("老王");
        rename.findViewById(R.id.btn_save).performClick();
        await(rename::isFinishing);
        // The rename result is relayed with its data, which the centre uses to show the new name.
        shadowOf(center).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("老王", text(center, R.id.tv_center_name));
        // The new name also reaches the server's user record.
        assertEquals("老王", user.getString("username"));
    }
}
