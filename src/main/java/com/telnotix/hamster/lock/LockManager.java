/*
 * Persists one LOCAL_LOCK in a private preferences file under four keys. Each read builds a fresh
 * object, and each save writes all four keys back in one synchronous commit.
 */
package com.telnotix.hamster.lock;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnotix.hamster.model.LOCAL_LOCK;

/**
 * Keeps the device's gesture lock in the "sk_lock" preferences.
 */
public class LockManager {

    private final SharedPreferences prefs;

    public LockManager(Context context) {
        prefs = context.getSharedPreferences("sk_lock", Context.MODE_PRIVATE);
    }

    /** The stored lock; an empty api means no lock has been set. */
    public LOCAL_LOCK getLocalLock() {
        // Missing keys fall back to "" and false, the same as LOCAL_LOCK's own defaults, so a
        // never-saved lock reads like a new object.
        LOCAL_LOCK lock = new LOCAL_LOCK();
        lock.setApi(prefs.getString("api", ""));
        lock.setPassword(prefs.getString("password", ""));
        lock.setIs_lock(prefs.getBoolean("is_lock", false));
        lock.setIs_finger_open(prefs.getBoolean("is_finger_open", false));
        return lock;
    }

    public void saveLocalLock(LOCAL_LOCK lock) {
        prefs.edit()
                .putString("api", lock.getApi())
                .putString("password", lock.getPassword())
                .putBoolean("is_lock", lock.isIs_lock())
                .putBoolean("is_finger_open", lock.isIs_finger_open())
                .commit();
    }

    /** Clears the lock when it was set for the given server. */
    public void clearLock(String api) {
        // A null api never clears. On a match the whole file goes, including the password and both
        // flags.
        if (api != null && api.equals(prefs.getString("api", ""))) {
            prefs.edit().clear().commit();
        }
    }
}
