/*
 * Singleton over one private SharedPreferences file the scheduler's parts share for per-key run
 * times. init replaces the backing preferences on each call and must come before any read or
 * write, since the field starts null.
 */
package com.appnext.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The scheduler's own preferences, e.g. "<key>_lastupdate", the time an item last ran. It gets
 * its context from the schedulers and the job service, which call init before any use.
 */
public class PrefsStore {

    private static final PrefsStore instance = new PrefsStore();
    private SharedPreferences preferences;

    public static void init(Context context) {
        instance.preferences = context.getApplicationContext().getSharedPreferences("scheduler_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {
        return instance;
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void putLong(String key, long value) {
        // apply writes in the background, so the call returns before the value reaches disk.
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
