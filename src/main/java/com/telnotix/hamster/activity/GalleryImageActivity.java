/*
 * Decides on each start, from the "isFirstRun" flag in the private "userInfo" preferences, whether
 * to build the swipeable guide or hand off to the Flutter host at once. On the guide path,
 * initViews inflates five page layouts into one list, and a plain PagerAdapter adds and removes
 * those same views by position. The button on the last page clears the first-run flag, reads the
 * privacy flag from the "setting" store and starts MainActivity with a route string built by
 * RouteUtil. One preferences handle and one editor are shared by onCreate, initViews, the button
 * and onDestroy, so onCreate must run before any of them.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telnotix.flutter.host.MainActivity;
import com.telnotix.util.Logger;
import com.telnotix.util.SharedPrefUtil;
import com.ecmoban.android.shopkeeper.coopyph.R;

import core.app.flutter.route.RouteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Guide screen shown only on first launch: five swipeable image pages ending in an enter button.
 * Later launches forward straight to MainActivity with a "login" route, or the "privacy" route
 * while privacy is not agreed, and finish.
 */
public class GalleryImageActivity extends BaseActivity {
    /**
     * Copy of "isFirstRun" taken in onCreate, true when the key is absent; the enter button writes
     * the stored flag back to false only while this is true.
     */
    boolean firstRun;
    boolean settingsFlag;

    /**
     * Index of the page last selected, written by the page-change listener in initViews; it starts
     * at 0.
     */
    private int currentPage;

    /**
     * ViewPager
     */
    private ViewPager viewPager;

    /**
     * 引导    5个 就是5个 你加更多我也不拦着你
     */
    private ImageView guideImage1, guideImage2, guideImage3, guideImage4, guideImage5;

    /**
     * 5个引导界面
     */
    private List<View> pageViews;

    /**
     * Serves the views in pageViews as its page objects; its count is that list's size.
     */
    private PagerAdapter pagerAdapter;

    /**
     * 进入按钮
     */
    private Button enterButton, skipButton, nextButton, backButton, doneButton;

    /**
     * Opened in onCreate; initViews, the enter button and onDestroy all read or write through it
     * afterwards.
     */
    private SharedPreferences prefs;
    /**
     * The single editor for every write in this class; each write is followed by a synchronous
     * commit().
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Broadcasts the launcher install-shortcut action with the app name, the logo icon and an
     * intent that opens StartActivity; "duplicate" set to true lets a launcher add another icon
     * each time this runs.
     */
    private void createDesktopShortcut() {
        // 创建快捷方式的Intent
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 允许重复创建
        shortcutintent.putExtra("duplicate", true);
        // 需要现实的名称
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, com.pelvador.ims.R.string.app_name);
        // 快捷图片
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ecmoban_logo);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcutintent);
        Logger.d("图标已创建");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gallery_image);

        // On Android 9 and later the window may also draw into a display cutout on the short
        // edges, and the decor view is laid out full screen so the guide images reach the top
        // edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A missing key counts as a first run, so a fresh install shows the guide.
        firstRun = prefs.getBoolean("isFirstRun", true);
        if (firstRun) {
            // 此处为第一次
            initViews();
        } else {
            // 此处为不是第一次
            // Until privacy is agreed, each launch opens the "privacy" route, as the guide does.
            boolean privacyAgree = SharedPrefUtil.getBoolean(this, "setting", "PRIVACY_AGREE", false);
            // Only the login route gets the stored user name and avatar; the privacy route is
            // built from an empty map.
            Map<String, Object> params = new HashMap<>();
            params.put("username", SharedPrefUtil.getString(this,"sk_userInfo", "uname"));
            params.put("user_avatar", SharedPrefUtil.getString(this,"sk_userInfo", "user_avatar"));
            Intent intent = new Intent(GalleryImageActivity.this, MainActivity.class);
            intent.putExtra("route", privacyAgree ? RouteUtil.buildRoute(GalleryImageActivity.this, "login", params)
                    : RouteUtil.buildRoute(GalleryImageActivity.this, "privacy", new HashMap<>()));
            startActivity(intent);
            // Removes this screen from the back stack; the overridden finish adds the slide
            // transition.
            finish();
        }

    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // Sets "isSettingGo" to false before the guide is shown; onDestroy does the same when it
        // finds the flag set or missing.
        prefsEditor.putBoolean("isSettingGo", false);
        prefsEditor.commit();
        pageViews = new ArrayList<>();

        // The order these views are added to pageViews is the swipe order, start_a first; only the
        // last page holds the enter button.
        View view0 = View.inflate(this, R.layout.start_a, null);
        View view1 = View.inflate(this, R.layout.start_b, null);
        View view2 = View.inflate(this, R.layout.start_c, null);
        View view3 = View.inflate(this, R.layout.start_d, null);
        View view4 = View.inflate(this, R.layout.start_e, null);

        guideImage1 = (ImageView) view0.findViewById(R.id.starta);
        guideImage2 = (ImageView) view1.findViewById(R.id.startb);
        guideImage3 = (ImageView) view2.findViewById(R.id.startc);
        guideImage4 = (ImageView) view3.findViewById(R.id.startd);
        guideImage5 = (ImageView) view4.findViewById(R.id.starte);
        enterButton = (Button) view4.findViewById(R.id.go_telnotix);
        guideImage1.setImageResource(R.drawable.start1);
        guideImage2.setImageResource(R.drawable.start2);
        guideImage3.setImageResource(R.drawable.start3);
        guideImage4.setImageResource(R.drawable.start4);
        guideImage5.setImageResource(R.drawable.start5);
        pageViews.add(view0);

        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        pageViews.add(view4);

        viewPager = (ViewPager) findViewById(R.id.image_pager);
        // Each page object is the view itself, so isViewFromObject is an identity check and
        // destroyItem removes that view by position; the five views are kept and reused, not
        // inflated again.
        pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

        };
        // 绑定适配器
        viewPager.setAdapter(pagerAdapter);

        // Only selection is tracked; both scroll callbacks are empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // 页面被选中时调用
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            // 滚动状态改变时调用

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 设置已经引导
                if (GalleryImageActivity.this.firstRun) {
                    prefsEditor.putBoolean("isFirstRun", false);
                    prefsEditor.commit();
                }

                //判断是否同意了隐私条款
                boolean privacyAgree = SharedPrefUtil.getBoolean(GalleryImageActivity.this,"setting", "PRIVACY_AGREE", false);
                // The login route carries the stored user name and avatar; without agreement the
                // privacy route opens with no parameters.
                if(privacyAgree){

                    Map<String, Object> params = new HashMap<>();
                    params.put("username", SharedPrefUtil.getString(GalleryImageActivity.this,"sk_userInfo", "uname"));
                    params.put("user_avatar", SharedPrefUtil.getString(GalleryImageActivity.this,"sk_userInfo", "user_avatar"));

                    Intent intent = new Intent(GalleryImageActivity.this, MainActivity.class);
                    intent.putExtra("route", RouteUtil.buildRoute(GalleryImageActivity.this, "login", params));
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(GalleryImageActivity.this, MainActivity.class);
                    intent.putExtra("route", RouteUtil.buildRoute(GalleryImageActivity.this, "privacy", new HashMap<>()));
                    startActivity(intent);
                    overridePendingTransition(cn.itguy.zxingportrait.R.anim.push_right_in, cn.itguy.zxingportrait.R.anim.push_right_out);
                }

                finish();
            }
        });
    }

    /**
     * Every finish of this screen, from onCreate or from the enter button, gets the same
     * push-right transition; it must be set after finishing or starting an activity to take
     * effect.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(cn.itguy.zxingportrait.R.anim.push_right_in, cn.itguy.zxingportrait.R.anim.push_right_out);
    }

    /**
     * 以ARGB_4444格式读取资源图片
     */
    public Bitmap loadBitmap(int id) {
        // Decodes a raw resource in full, asking for ARGB_4444 (2 bytes per pixel instead of 4 for
        // ARGB_8888); the stream is closed after decoding, a close failure is only printed, and
        // the result is null when the data cannot be decoded.
        InputStream is = this.getResources().openRawResource(id);
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        bmp = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The default of true makes a missing key count as set, so the flag ends up false whenever
        // it was not already false.
        if (prefs.getBoolean("isSettingGo", true)) {
            prefsEditor.putBoolean("isSettingGo", false);
            prefsEditor.commit();
        }
    }
}
