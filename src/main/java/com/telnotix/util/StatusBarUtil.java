/*
 * Sets the window's status bar colour and switches only the light-status-bar flag, so every other
 * system UI flag already on the decor view is kept as it was.
 */
package com.telnotix.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Colours the status bar; dark asks for dark icons on a light bar.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static void setStatusBarColor(Activity activity, boolean dark, int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
