/*
 * Helpers for Robolectric screen tests. login starts the server and writes the session and server
 * address into shared preferences; open and next then build activities that talk to that server.
 * await drains their background work by idling the main looper between checks, and answer delivers
 * a finished screen's result back to its caller. first and rows let tests reach views and list
 * items without knowing ids or list headers.
 */
package com.telnotix.hamster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ecmoban.android.shopkeeper.coopyph.TelnoTixApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import stubserver.ShopStubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the gift and coupon tests and example: login at a stub server, open screens, hand back results. */
public final class CouponScreens {

    private CouponScreens() {
    }

    /** Starts a stub server, logs in as the merchant and points the app at the server. */
    public static ShopStubServer login() throws Exception {
        ShopStubServer server = new ShopStubServer();
        // start returns the base address that the app is then pointed at.
        String url = server.start();
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the session is stored before any screen is built and
        // reads it; mode 0 is private mode.
        app.getSharedPreferences("userInfo", 0).edit().putString("uid", "1").putString("sid", "sid-merchant").commit();
        app.getSharedPreferences("setting", 0).edit().putString(TelnoTixApplication.SERVER_URL_KEY, url).commit();
        return server;
    }

    /** Runs the main looper until the condition holds (at most about 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep bound the wait near 10 s, plus the time spent idling and
        // checking.
        for (int i = 0; i < 500; i++) {
            // Idling runs queued main-thread work, such as callbacks posted when responses arrive;
            // the condition is checked only after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Sleeping gives background threads time to progress before the next round.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives the screen through create, start, resume and visible, so it is ready for
        // clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen the caller started last, with the caller's intent. */
    public static <T extends Activity> T next(Activity caller, Class<T> screen) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // A null intent short-circuits here and fails with a message naming null instead of
        // throwing a NullPointerException.
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
        }
        // The screen is built from the very intent the caller sent, so its extras match and answer
        // can later use it as the request.
        return open(screen, intent);
    }

    /** Hands the finished screen's result to the caller that started it for a result. */
    public static void answer(Activity caller, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // The screen's own intent serves as the request, so the caller's shadow can match it to
        // its startActivityForResult call; the code and data are whatever the screen passed to
        // setResult.
        shadowOf(caller).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // Idle again so work posted by the caller's result handling runs before the test checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the screen (depth first). */
    public static <T extends View> T first(Activity screen, Class<T> type) {
        return first(screen.getWindow().getDecorView(), type);
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Pre-order search: the view itself beats its children, and an earlier child subtree beats
        // later siblings.
        T found = type.isInstance(view) ? type.cast(view) : null;
        // The loop stops at the first match, and plain views that are not groups skip it entirely.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = first(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    /** The rows of a list, without its header and footer. */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwrapping makes position 0 the first real row; any other adapter, including null, is
        // returned as it is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
