/*
 * Drives the app's first-run flow and then its Flutter method channel in Robolectric, printing
 * each reply and each screen started. StartActivity's intent builds GalleryImageActivity, whose
 * enter button's intent builds MainActivity; every later call goes through that activity's Flutter
 * engine on UtilsPlugin.channelName. send() invokes a method, then drains main's started intents
 * through screens(), which also keeps the last one with a component in lastStarted.
 * sendAndAnswer() also builds the screen opened for a result, lets a lambda act in it and feeds
 * its result back into main. Order matters: cache files are written before the cache calls, the
 * lock is saved before CheckLock, and main is rebuilt from lastStarted after InvalidSession.
 */
package com.telnotix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import cn.itguy.zxingportrait.CaptureActivity;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.flutter.host.MainActivity;
import com.telnotix.flutter.other.GoodsEditorActivity;
import com.telnotix.hamster.activity.GalleryImageActivity;
import com.telnotix.hamster.activity.StartActivity;
import com.telnotix.hamster.lock.LockActivity;
import com.telnotix.hamster.lock.LockManager;
import com.telnotix.hamster.model.LOCAL_LOCK;
import com.telnotix.util.SharedPrefUtil;
import com.ecmoban.android.shopkeeper.coopyph.TelnoTixApplication;

import io.flutter.embedding.engine.FlutterEngine.DartReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import plugin.utils.UtilsPlugin;

/**
 * Starts the app on a first run, walks the guide into the Flutter host, then acts as Dart on the
 * plug-in's channel and prints each reply and each screen started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    /**
     * A relative path, so it resolves against the process working directory. The whole sdcard tree
     * is removed after the cache calls.
     */
    private static final String CACHE = "sdcard/Android/data/com.ecmoban.android.shopkeeper.coopyph/cache";

    /**
     * Current host activity. Every channel call goes through its Flutter engine, and it is
     * replaced after the session is invalidated.
     */
    private MainActivity main;
    /**
     * Set by screens() to the most recent started intent that names a component. It is used to
     * rebuild MainActivity.
     */
    private Intent lastStarted;

    /**
     * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key, a non-String key throws ClassCastException, and a repeated key keeps its later
     * value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Consumes every pending started intent of from, so each call reports only screens started
     * since the previous call. Intents without a component print their action, and "-" means none.
     */
    private String screens(Activity from) {
        StringBuilder sb = new StringBuilder();
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            sb.append(sb.length() == 0 ? "" : ", ");
            if (next.getComponent() == null) {
                sb.append(next.getAction());
            } else {
                lastStarted = next;
                sb.append(next.getComponent().getShortClassName());
            }
        }
        return sb.length() == 0 ? "-" : sb.toString();
    }

    /**
     * Loops only for method names containing "Cache", idling the main looper every 20 ms for up to
     * 100 rounds until the reply is answered. Other replies are returned as they stand and may
     * still be unanswered when printed.
     */
    private DartReply call(String method, Object args) throws InterruptedException {
        DartReply reply = main.getFlutterEngine().invokeMethod(UtilsPlugin.channelName, method, args);
        for (int i = 0; i < 100 && !reply.answered() && method.contains("Cache"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return reply;
    }

    private void show(String method, Object args, DartReply reply) {
        System.out.println("  Dart -> " + method + (args == null ? "" : " " + args));
        System.out.println("     reply: " + reply);
    }

    /**
     * Prints the reply before screens(), so the screens listed are exactly those started since the
     * previous drain.
     */
    private DartReply send(String method, Object args) throws InterruptedException {
        DartReply reply = call(method, args);
        show(method, args, reply);
        System.out.println("     screens started: " + screens(main));
        return reply;
    }

    /** Sends a call that opens a screen for a result, lets the user act there, hands the result back. */
    private <T extends Activity> void sendAndAnswer(String method, Object args, Class<T> screen,
            String userDoes, Act<T> act) throws InterruptedException {
        // The call has to start an activity for result; the next line reads that request's intent
        // and code.
        DartReply reply = call(method, args);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The screen is built from the captured intent so it sees the same extras. setup() drives
        // it through create, start and resume before the user acts.
        T shown = Robolectric.buildActivity(screen, started.intent).setup().get();
        act.on(shown);
        // The screen's result code and intent go back under the original request code before the
        // reply is printed, so a reply answered in onActivityResult shows its final value.
        shadowOf(main).callOnActivityResult(started.requestCode,
                shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        show(method, args, reply);
        System.out.println("     screens started: " + screens(main) + " (request "
                + started.requestCode + "), user " + userDoes);
    }

    /**
     * Action performed on the screen that sendAndAnswer built, standing in for what the user taps
     * or types.
     */
    interface Act<T> {
        void on(T screen);
    }

    @Test
    public void run() throws Exception {
        TelnoTixApplication app = (TelnoTixApplication) RuntimeEnvironment.getApplication();
        System.out.println("== First run: StartActivity");
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // On a first run StartActivity's next started intent is read as the guide; its component
        // name is printed and the intent builds GalleryImageActivity.
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("  StartActivity opened " + next.getComponent().getShortClassName());
        GalleryImageActivity guide = Robolectric.buildActivity(GalleryImageActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.image_pager);
        // Moves through every guide page from index 1, ending on the last, before the enter button
        // is tapped.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
        }
        System.out.println("  guide: " + pager.getAdapter().getCount() + " pages, now on page "
                + (pager.getCurrentItem() + 1) + "; tapping the enter button");
        guide.findViewById(R.id.go_telnotix).performClick();
        Intent host = shadowOf(guide).getNextStartedActivity();
        System.out.println("  opened " + host.getComponent().getShortClassName()
                + ", isFirstRun now " + guide.getSharedPreferences("userInfo", 0).getBoolean("isFirstRun", true));
        // Built from the guide's started intent so MainActivity keeps that intent's extras.
        main = Robolectric.buildActivity(MainActivity.class, host).setup().get();
        System.out.println("  MainActivity route: " + main.getInitialRoute());

        System.out.println("== Dart on channel " + UtilsPlugin.channelName);
        // LoginSync and MerchantInfoSync go first, so the argument-less UserInfo,
        // FunctionPermission and CurrentAPPInfo calls run after them.
        send("LoginSync", map("session", map("uid", "1001", "sid", "c0ffee"),
                "userinfo", map("username", "店长小王", "avator_img", "http://img.example/wang.png",
                        "is_merchant", 1, "action_list", "goods_manage,coupon_manage")));
        send("MerchantInfoSync", map("merchant_info", map("id", 88, "seller_name", "小王便利店",
                "seller_logo", "http://img.example/shop.png")));
        send("UserInfo", null);
        send("FunctionPermission", null);
        send("CurrentAPPInfo", null);

        File cache = new File(CACHE);
        new File(cache, "images").mkdirs();
        // 3 MB of zeros under images plus a 700-byte file gives a known total, 3 * 1024 * 1024 +
        // 700 = 3146428 bytes, for CurrentCache to report.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "images/goods.jpg"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(cache, "list.json"))) {
            out.write(new byte[700]);
        }
        System.out.println("  (filled " + CACHE + " with 3 MB + 700 B)");
        send("CurrentCache", null);
        send("CleanCache", null);
        // Counts what CleanCache left in the cache folder, between the two CurrentCache calls.
        System.out.println("  (cache folder now holds " + cache.list().length + " entries)");
        send("CurrentCache", null);
        // Removes the whole relative sdcard tree so the files written above do not outlive the
        // run.
        com.telnotix.util.FileUtil.deleteFolder("sdcard", true);

        // The lock is saved with password 14789 and is_lock true before CheckLock, so the three
        // answered calls below all start with it on.
        LOCAL_LOCK lock = new LOCAL_LOCK();
        lock.setApi(app.getServerConfig());
        lock.setPassword("14789");
        lock.setIs_lock(true);
        new LockManager(app).saveLocalLock(lock);
        System.out.println("  (lock on, password 14789)");
        // Each answered call rebuilds LockActivity from a fresh intent and covers one exit: unlock
        // with the right password, close, and clear.
        sendAndAnswer("CheckLock", null, LockActivity.class, "types 14789 and taps unlock", s -> {
            ((EditText) s.findViewById(R.id.et_lock_password)).setText("14789");
            s.findViewById(R.id.btn_lock_unlock).performClick();
        });
        sendAndAnswer("CheckLock", null, LockActivity.class, "taps close",
                s -> s.findViewById(R.id.btn_lock_close).performClick());
        sendAndAnswer("CheckLock", null, LockActivity.class, "taps clear",
                s -> s.findViewById(R.id.btn_lock_clear).performClick());
        // Reads the stored lock again after the clear path to print whether it is still on.
        System.out.println("  (lock on now: " + new LockManager(app).getLocalLock().isIs_lock() + ")");
        // A plain send after the three answers; any screen it starts is only listed, not answered.
        send("CheckLock", null);

        // GoodsEditorActivity receives desc and goodsId; text is appended before saving so the
        // returned text differs from desc.
        sendAndAnswer("WorldPress", map("desc", "新鲜苹果", "goodsId", "356"), GoodsEditorActivity.class,
                "appends text and saves", s -> {
                    EditText content = (EditText) s.findViewById(R.id.et_goods_content);
                    content.append("，产地烟台");
                    s.findViewById(R.id.btn_goods_save).performClick();
                });

        // The MyCapture reply is kept and printed again after the scan result comes back.
        DartReply capture = send("MyCapture", null);
        System.out.println("     asked for permission " + shadowOf(main).getLastRequestedPermission().requestedPermissions[0]
                + " (request " + shadowOf(main).getLastRequestedPermission().requestCode + "); user grants it");
        // Drops the intent recorded for the permission request so the next for-result intent read
        // is the scanner's.
        shadowOf(main).getNextStartedActivityForResult(); // the permission dialog
        // CAMERA is granted on the shadow application before the result callback, so a later
        // permission check agrees with the granted result passed under request code 4001.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(4001, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ((EditText) scanner.findViewById(android.R.id.edit)).setText("6921168509256");
        scanner.findViewById(android.R.id.button1).performClick();
        shadowOf(main).callOnActivityResult(scan.requestCode, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        System.out.println("     screens started: " + screens(main) + " (request " + scan.requestCode
                + "), user types 6921168509256; reply now: " + capture);

        send("InvalidSession", null);
        System.out.println("     MainActivity finishing: " + main.isFinishing());
        // Rebuilt from lastStarted, the last intent with a component that screens() drained after
        // InvalidSession.
        main = Robolectric.buildActivity(MainActivity.class, lastStarted).setup().get();
        System.out.println("  new MainActivity route: " + main.getInitialRoute());
        send("LoginClear", null);
        System.out.println("     stored name now \"" + app.getSharedPreferences("userInfo", 0).getString("uname", null)
                + "\", avatar \"" + SharedPrefUtil.getString(app, "sk_userInfo", "user_avatar") + "\"");
        // An empty language goes before "en"; the locale and main's finishing state are printed
        // only after the second call.
        send("ChangeLanguage", map("language", ""));
        send("ChangeLanguage", map("language", "en"));
        System.out.println("     locale now " + app.getResources().getConfiguration().getLocales().get(0)
                + ", MainActivity finishing: " + main.isFinishing());
        // An unknown method name shows what the channel replies when no handler matches.
        send("NoSuchMethod", map("x", 1));
    }
}
