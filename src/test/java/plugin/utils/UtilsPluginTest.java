/*
 * Robolectric tests that call the UtilsPlugin method channel as Dart would, through the
 * FlutterEngine of a MainActivity started with a login route. call() sends a method and returns a
 * DartReply; tests read its values, its answered state and its notImplemented flag. await() pumps
 * the main looper for replies produced off the main thread. Methods that open a screen are
 * completed with answer(), which builds that screen, lets a Clicker act on it and feeds its result
 * back into main, where the plug-in replies. State lives in shared preferences, LockManager and
 * EventBus, so each test sets up what it needs.
 */
package plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import cn.itguy.zxingportrait.CaptureActivity;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.ecmoban.android.shopkeeper.coopyph.TelnoTixApplication;
import com.telnotix.flutter.host.MainActivity;
import com.telnotix.flutter.other.GoodsEditorActivity;
import com.telnotix.hamster.activity.StartActivity;
import com.telnotix.hamster.lock.LockActivity;
import com.telnotix.hamster.lock.LockManager;
import com.telnotix.hamster.model.LOCAL_LOCK;
import com.telnotix.hamster.model.SHOPINFO;
import com.telnotix.util.SharedPrefUtil;
import com.telnotix.util.event.MessageEvent;

import de.greenrobot.event.EventBus;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngine.DartReply;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Dart's calls on the plug-in's channel, through MainActivity as it joins UtilsPlugin. */
@RunWith(RobolectricTestRunner.class)
public class UtilsPluginTest {

    /**
     * A relative path where the test sees the app's external cache. The cache test fills and
     * empties it, then deletes "sdcard" afterwards.
     */
    private static final String CACHE = "sdcard/Android/data/com.ecmoban.android.shopkeeper.coopyph/cache";

    private TelnoTixApplication app;
    private MainActivity main;
    private FlutterEngine engine;

    @Before
    public void setUp() {
        app = (TelnoTixApplication) RuntimeEnvironment.getApplication();
        // The route extra is JSON text, and the host exposes it unchanged as its initial route, as
        // the first test checks.
        Intent intent = new Intent(app, MainActivity.class).putExtra("route", "{\"page\":\"login\"}");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        engine = main.getFlutterEngine();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Reads the arguments in key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated key keeps the later value.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private DartReply call(String method, Object args) {
        return engine.invokeMethod(UtilsPlugin.channelName, method, args);
    }

    static DartReply await(DartReply reply) throws InterruptedException {
        // Waits at most 250 rounds of an idle plus a 20 ms sleep, about 5 s. It then returns the
        // reply even if unanswered, so callers must assert on it.
        for (int i = 0; i < 250 && !reply.answered(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return reply;
    }

    /** Runs the screen main started for a result, lets it act, and hands its result back. */
    private <T extends Activity> T answer(Class<T> screen, Clicker<T> user) {
        // Takes the next intent main started for a result. If main started nothing, started is
        // null and the next line throws.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T shown = Robolectric.buildActivity(screen, started.intent).setup().get();
        user.act(shown);
        // The screen must have finished itself, so its result code and intent are final before
        // they are handed back.
        assertTrue(shown.isFinishing());
        // Passing back main's own request code routes the result to the plug-in call waiting on
        // it, which then answers the DartReply.
        shadowOf(main).callOnActivityResult(started.requestCode,
                shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        return shown;
    }

    /** Nothing but the permission dialog was started. */
    private void assertNoScreen() {
        IntentForResult next;
        // Drains every pending started intent, so any screen other than the permission request
        // fails the assert.
        while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.intent.getAction());
        }
    }

    interface Clicker<T> {
        void act(T screen);
    }

    private void login() {
        Map<String, Object> user = map("username", "boss", "avator_img", "http://img/a.png",
                "is_merchant", 1, "action_list", "goods,coupon");
        // "[true]" is the one-element list of reply values. Later assertions rely on the uid, sid,
        // name and avatar stored by this call.
        assertEquals("[true]", call("LoginSync", map("session", map("uid", "7", "sid", "s1"),
                "userinfo", user)).values.toString());
    }

    @Test
    public void hostShowsRouteAndUnknownMethodIsNotImplemented() {
        assertEquals("{\"page\":\"login\"}", main.getInitialRoute());
        // An unknown method name is reported as not implemented rather than as an error.
        assertTrue(call("NoSuchMethod", null).notImplemented);
    }

    @Test
    public void worldPressRepliesEditedText() {
        DartReply reply = call("WorldPress", map("desc", "old text", "goodsId", "12"));
        answer(GoodsEditorActivity.class, s -> {
            EditText content = (EditText) s.findViewById(R.id.et_goods_content);
            assertEquals("old text", content.getText().toString());
            content.setText("new text");
            s.findViewById(R.id.btn_goods_save).performClick();
        });
        assertEquals("[new text]", reply.values.toString());
    }

    @Test
    public void myCaptureAsksPermissionThenRepliesScannedCode() {
        DartReply reply = call("MyCapture", null);
        // The same request code 4001 is passed back below, so the permission result reaches the
        // waiting capture call.
        assertEquals(4001, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNoScreen();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Granted in the shadow application as well as in the result array.
        main.onRequestPermissionsResult(4001, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        answer(CaptureActivity.class, s -> {
            ((EditText) s.findViewById(android.R.id.edit)).setText("6901234567892");
            s.findViewById(android.R.id.button1).performClick();
        });
        assertEquals("[6901234567892]", reply.values.toString());
    }

    @Test
    public void deniedCameraStartsNothing() {
        DartReply reply = call("MyCapture", null);
        main.onRequestPermissionsResult(4001, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denied result and an empty one both leave the reply unanswered and open no scanner.
        main.onRequestPermissionsResult(4001, new String[0], new int[0]);
        assertNoScreen();
        assertFalse(reply.answered());
    }

    private void lockOn() {
        LOCAL_LOCK lock = new LOCAL_LOCK();
        // The lock is tied to the current server config, and with is_lock true CheckLock opens
        // LockActivity instead of replying at once.
        lock.setApi(app.getServerConfig());
        lock.setPassword("1235");
        lock.setIs_lock(true);
        new LockManager(app).saveLocalLock(lock);
    }

    @Test
    public void checkLockRepliesSucceedCloseAndClear() {
        // Setting up main started no screen for a result, so anything found later comes from
        // CheckLock.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        lockOn();
        DartReply reply = call("CheckLock", null);
        answer(LockActivity.class, s -> {
            ((EditText) s.findViewById(R.id.et_lock_password)).setText("9999");
            s.findViewById(R.id.btn_lock_unlock).performClick();
            // A wrong password keeps the lock screen open.
            assertFalse(s.isFinishing());
            ((EditText) s.findViewById(R.id.et_lock_password)).setText("1235");
            s.findViewById(R.id.btn_lock_unlock).performClick();
        });
        assertEquals("[succeed]", reply.values.toString());

        reply = call("CheckLock", null);
        // The close button and the back press both reply "close" and leave the lock on; only the
        // clear button below turns it off.
        answer(LockActivity.class, s -> s.findViewById(R.id.btn_lock_close).performClick());
        assertEquals("[close]", reply.values.toString());
        reply = call("CheckLock", null);
        answer(LockActivity.class, s -> s.onBackPressed());
        assertEquals("[close]", reply.values.toString());
        assertTrue(new LockManager(app).getLocalLock().isIs_lock());

        reply = call("CheckLock", null);
        answer(LockActivity.class, s -> s.findViewById(R.id.btn_lock_clear).performClick());
        assertEquals("[clear]", reply.values.toString());
        assertFalse(new LockManager(app).getLocalLock().isIs_lock());
        // With the lock off, CheckLock replies "succeed" at once and starts no screen.
        assertEquals("[succeed]", call("CheckLock", null).values.toString());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }

    @Test
    public void loginSyncStoresSessionAndUserForUserInfoAndPermission() {
        login();
        assertEquals("7", app.getSharedPreferences("userInfo", 0).getString("uid", null));
        assertEquals("s1", SharedPrefUtil.getString(app, "sk_userInfo", "sid"));
        assertEquals("http://img/a.png", SharedPrefUtil.getString(app, "sk_userInfo", "user_avatar"));
        assertEquals(1, app.isMerchant);

        Map<?, ?> user = (Map<?, ?>) call("UserInfo", null).values.get(0);
        assertEquals("boss", user.get("username"));
        Map<?, ?> permission = (Map<?, ?>) call("FunctionPermission", null).values.get(0);
        assertEquals("goods,coupon", permission.get("permission"));
        assertTrue(((List<?>) permission.get("modules")).contains("coupon"));
    }

    @Test
    public void missingMapsStoreNothing() {
        // Without userinfo, LoginSync never replies. With an incomplete session, the reply's text
        // form is "error LoginSync". Nothing is stored in either case.
        assertFalse(call("LoginSync", map("session", map("uid", "7", "sid", "s1"))).answered());
        assertEquals("error LoginSync", call("LoginSync", map("session", map("uid", "7"), "userinfo", map())).toString());
        // An empty map for MerchantInfoSync also stays unanswered and stores no shop.
        assertFalse(call("MerchantInfoSync", map()).answered());
        assertEquals("", SharedPrefUtil.getString(app, "sk_userInfo", "uid"));
        assertEquals("", app.getSharedPreferences("userInfo", 0).getString("uid", ""));
        assertFalse(call("UserInfo", null).answered());
        assertNull(SharedPrefUtil.getObject(app, "sk_shopInfo", "shop_info"));
    }

    @Test
    public void loginClearEmptiesNameAndAvatar() {
        login();
        call("LoginClear", null);
        assertEquals("", app.getSharedPreferences("userInfo", 0).getString("uname", null));
        assertEquals("", SharedPrefUtil.getString(app, "sk_userInfo", "uname"));
        assertEquals("", SharedPrefUtil.getString(app, "sk_userInfo", "user_avatar"));
    }

    /**
     * Captures the name of the last MessageEvent on the default EventBus. It is public with a
     * public onEvent so the bus can find and call the handler.
     */
    public static class ExitListener {
        String name;

        public void onEvent(MessageEvent event) {
            name = event.getName();
        }
    }

    @Test
    public void invalidSessionClearsLockPostsExitAndOpensLogin() throws Exception {
        login();
        lockOn();
        ExitListener listener = new ExitListener();
        EventBus.getDefault().register(listener);
        // Unregistering in finally stops the listener from receiving later tests' events if the
        // call throws.
        try {
            call("InvalidSession", null);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals("exit", listener.name);
        assertFalse(new LockManager(app).getLocalLock().isIs_lock());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        JSONObject route = new JSONObject(next.getStringExtra("route"));
        assertEquals("login", route.getString("page"));
        // The login route carries the user name stored by the earlier LoginSync.
        assertEquals("boss", route.getJSONObject("params").getString("username"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void merchantInfoSyncStoresShop() {
        assertEquals("[true]", call("MerchantInfoSync",
                map("merchant_info", map("id", 12, "seller_name", "Corner shop"))).values.toString());
        SHOPINFO shop = (SHOPINFO) SharedPrefUtil.getObject(app, "sk_shopInfo", "shop_info");
        assertEquals("Corner shop", shop.getSeller_name());
    }

    @Test
    public void currentAppInfoReportsVersionAndFlags() {
        Map<?, ?> info = (Map<?, ?>) call("CurrentAPPInfo", null).values.get(0);
        // This build's package is not the one the check names, so no server label is reported.
        assertEquals("", info.get("current_api"));
        assertEquals(false, info.get("telnotix_app"));
        assertEquals(true, info.get("is_multilanguage_enable"));
        assertTrue(info.containsKey("app_version"));
    }

    @Test
    public void changeLanguageRestartsAndEmptyChangesNothing() {
        String before = app.getResources().getConfiguration().getLocales().get(0).getLanguage();
        // An empty language is ignored: no reply, no restart and no locale change.
        assertFalse(call("ChangeLanguage", map("language", "")).answered());
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertFalse(main.isFinishing());
        assertEquals(before, app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        Locale locale = Locale.getDefault();
        // The call changes the JVM default locale, so restoring it keeps other tests independent.
        try {
            call("ChangeLanguage", map("language", "en_US"));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The restart goes to StartActivity with FLAG_ACTIVITY_CLEAR_TOP, and main finishes.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void currentCacheSizesFolderAndCleanCacheEmptiesIt() throws Exception {
        File cache = new File(CACHE);
        try {
            new File(cache, "img").mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(cache, "img/a.jpg"))) {
                // 1536 + 512 = 2048 bytes, including the nested folder, which the plug-in reports
                // as "2.00KB".
                out.write(new byte[1536]);
            }
            try (FileOutputStream out = new FileOutputStream(new File(cache, "b.json"))) {
                out.write(new byte[512]);
            }
            // Both calls are sent before waiting. FunctionPermission has already answered with one
            // value while the size may still be pending, so the slow call does not block other
            // methods.
            DartReply size = call("CurrentCache", null);
            DartReply modules = call("FunctionPermission", null);
            assertEquals("[2.00KB]", await(size).values.toString());
            assertEquals(1, modules.values.size());
            assertEquals("[true]", await(call("CleanCache", null)).values.toString());
            // CleanCache empties the folder but keeps it, and the next size is "0B".
            assertEquals(0, cache.list().length);
            assertEquals("[0B]", await(call("CurrentCache", null)).values.toString());
        } finally {
            // Removes everything the test created under "sdcard", even after a failed assert.
            com.telnotix.util.FileUtil.deleteFolder("sdcard", true);
        }
    }

    @Test
    public void legacyRegistrarJoinsChannelAndResultsAndUnknownCodesPass() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare engine attached to a plain activity, joined to the plug-in through the older
        // registrar API instead of MainActivity.
        FlutterEngine legacy = new FlutterEngine(host);
        legacy.attachToActivity(host);
        UtilsPlugin.registerWith(legacy.registrarFor("plugin.utils.UtilsPlugin"));
        lockOn();
        DartReply reply = legacy.invokeMethod(UtilsPlugin.channelName, "CheckLock", null);
        assertEquals(LockActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Codes the plug-in does not own are reported as unhandled (false). Code 4005 is handled,
        // and result 200 makes the pending CheckLock reply "clear".
        assertFalse(legacy.onActivityResult(4006, Activity.RESULT_OK, null));
        assertFalse(legacy.onRequestPermissionsResult(4002, new String[0], new int[0]));
        assertTrue(legacy.onActivityResult(4005, 200, null));
        assertEquals("[clear]", reply.values.toString());
    }
}
