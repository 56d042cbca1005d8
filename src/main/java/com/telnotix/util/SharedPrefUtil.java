/*
 * Wraps private preferences files that are named per call, and every write commits synchronously.
 * Objects are stored by turning them into bytes with Java serialization and then into Base64 text,
 * so putObject and getObject can round-trip any Serializable value under a string key.
 */
package com.telnotix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes values in a named preferences file. Objects are stored serialized, as Base64.
 */
public final class SharedPrefUtil {

    private SharedPrefUtil() {
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String file, String key, String value) {
        // commit blocks until the value is written, so a read right after sees it.
        prefs(context, file).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String file, String key) {
        // An absent key reads as "", which getObject treats as nothing stored.
        return prefs(context, file).getString(key, "");
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putObject(Context context, String file, String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A value that is not Serializable throws here. The catch logs it and stores nothing,
            // so any old value under the key stays.
            out.writeObject(value);
            out.close();
            putString(context, file, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            Logger.d("putObject " + key + ": " + e);
        }
    }

    /** The stored object, or null when none is stored or it cannot be read. */
    public static Object getObject(Context context, String file, String key) {
        String value = getString(context, file, key);
        if (value.isEmpty()) {
            return null;
        }
        try {
            // Bad Base64, a changed class or a missing class all end in the catch and give null,
            // the same as an absent key.
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.d("getObject " + key + ": " + e);
            return null;
        }
    }
}
