/*
 * Splits the code into a language and an optional country, then sets the process default locale.
 * It also rewrites the configuration of both the given context's resources and the application's
 * resources.
 */
package com.telnotix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's language: "zh", "en", "zh_CN" or "zh-CN" become the locale of the app's
 * resources.
 */
public final class LanguageUtil {

    private LanguageUtil() {
    }

    public static void setLanguage(Context context, String language) {
        // "zh_CN" and "zh-CN" both split into zh and CN, giving Locale("zh","CN"), while "en"
        // stays one part and gives Locale("en"). A null language throws.
        String[] parts = language.split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        // Both are updated because an Activity's resources and the application's resources can
        // hold separate configurations.
        update(context.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
