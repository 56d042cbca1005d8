/*
 * Helpers for Robolectric screen tests that run against a local stub shop server. login starts the
 * server and seeds the preferences the activities read. await and settle pump the main looper
 * while server answers arrive from other threads. shows, text and next then inspect the resulting
 * views and started screens. The caller owns the returned server and must stop it.
 */
package com.telnotix.hamster.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubserver.ShopStubServer;

/** Runs the account screens against the stub shop server: login, waiting for answers, next screens. */
public final class ScreenKit {

    private ScreenKit() {
    }

    /** Starts the server, points the app at it and stores the login as LoginSync does. */
    public static ShopStubServer login(String uid, String sid, String uname) throws Exception {
        ShopStubServer server = new ShopStubServer();
        Application app = RuntimeEnvironment.getApplication();
        // server.start() returns the base URL the app is pointed at, so it runs before the URL is
        // stored. commit rather than apply makes the values readable before any activity is built.
        app.getSharedPreferences("setting", 0).edit().putString("server_url", server.start()).commit();
        app.getSharedPreferences("userInfo", 0).edit().putString("uid", uid).putString("sid", sid)
                .putString("uname", uname).commit();
        app.getSharedPreferences("sk_userInfo", 0).edit().putString("uname", uname)
                .putString("user_avatar", "").commit();
        return server;
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each looper pass, so one that already holds returns at
        // once. Otherwise it polls every 10 ms and fails once 5000 ms have passed.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets answers already under way arrive. */
    public static void settle() throws Exception {
        // Always takes about 300 ms, as 30 rounds of a 10 ms sleep plus an idle, with no condition
        // to stop early.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A real picture (36 x 64) to upload. */
    public static byte[] picture() throws Exception {
        return Files.readAllBytes(Paths.get("src/main/res/drawable/start1.png"));
    }

    /** Whether the image view shows the URL's picture, loaded, rather than the placeholder. */
    public static boolean shows(Activity activity, int id, String url) {
        ImageView view = (ImageView) activity.findViewById(id);
        // The width must equal the 36 of picture(), so a placeholder or another bitmap fails even
        // when the tag already names the URL.
        return url.equals(view.getTag()) && view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 36;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, which must be of the given class, set up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second next() for the same click fails.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
