/*
 * Singleton that reads, writes and removes string entries in the private SharedPreferences file
 * called name. Each call looks the file up again from the context it is given.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以SharedPreferences保存的本地缓存,name为文件名
 */
public class CacheStore {
    private static final CacheStore instance = new CacheStore();

    public static CacheStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String name, String key, String defaultValue) {
        return prefs(context, name).getString(key, defaultValue);
    }

    public void putString(Context context, String name, String key, String value) {
        // apply writes to disk in the background, but the new value is visible in memory at once,
        // so a getString right after it returns the new value.
        prefs(context, name).edit().putString(key, value).apply();
    }

    public void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).apply();
    }
}
