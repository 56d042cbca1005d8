/*
 * Robolectric tests for the launch path. StartActivity always hands off to GalleryImageActivity
 * and finishes. The guide either shows five pages on first run or finishes at once, in both cases
 * forwarding to MainActivity with a JSON route. The route's page is "privacy" until the
 * PRIVACY_AGREE setting is true, then "login" with the stored user name. Preferences persist
 * across launches within one test, so the order of steps matters.
 */
package com.telnotix.hamster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.flutter.host.MainActivity;
import com.telnotix.util.SharedPrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher, the first-run guide and later launches. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Launches StartActivity and runs the screen it opens. */
    static GalleryImageActivity launch() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Consumes the intent, so each launch() reads only its own hand-off.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(GalleryImageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        return Robolectric.buildActivity(GalleryImageActivity.class, next).setup().get();
    }

    /** Swipes through the five pages and taps the last page's button. */
    static void walkAndEnter(GalleryImageActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.image_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Moves through pages 1 to 4, so the button is tapped on index 4, the last page.
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page);
        }
        guide.findViewById(R.id.go_telnotix).performClick();
    }

    static JSONObject routeOf(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The route arrives as one JSON string extra, parsed here into page and params.
        return new JSONObject(next.getStringExtra("route"));
    }

    @Test
    public void firstRunGuideOpensPrivacyThenLaterLaunchesSkipGuideToPrivacyUntilAgreed() throws Exception {
        GalleryImageActivity guide = launch();
        assertFalse(guide.isFinishing());
        walkAndEnter(guide);
        assertEquals("privacy", routeOf(guide).getString("page"));
        assertTrue(guide.isFinishing());
        // Entering from the guide clears isFirstRun, which is why the next launch skips the pages.
        assertFalse(guide.getSharedPreferences("userInfo", 0).getBoolean("isFirstRun", true));

        // The user name stored here becomes params.username once the login route is chosen.
        SharedPrefUtil.putString(guide, "sk_userInfo", "uname", "boss");
        GalleryImageActivity again = launch();
        assertTrue(again.isFinishing());
        assertEquals("privacy", routeOf(again).getString("page"));
        guide.getSharedPreferences("setting", 0).edit().putBoolean("PRIVACY_AGREE", true).commit();
        JSONObject route = routeOf(launch());
        assertEquals("login", route.getString("page"));
        assertEquals("boss", route.getJSONObject("params").getString("username"));
    }

    @Test
    public void guideWithPrivacyAgreedOpensLogin() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putBoolean("PRIVACY_AGREE", true).commit();
        GalleryImageActivity guide = launch();
        walkAndEnter(guide);
        assertEquals("login", routeOf(guide).getString("page"));
    }
}
