/*
 * A static wrapper over one private SharedPreferences file named after the package. init must run
 * before any other call, since prefs starts out null.
 */
package com.lorbera.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 本地存储：字符串原样保存，其他对象保存为 JSON
 */
public class BasePreferences {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static void submit(SharedPreferences.Editor editor) {
        // apply writes to disk asynchronously, but get already sees the new value in memory.
        editor.apply();
    }

    public static void set(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            // Non-string values are stored as JSON text, so reading one back needs the same class;
            // a String value is stored as is.
            editor.putString(key, value instanceof String ? (String) value : new Gson().toJson(value));
        }
        submit(editor);
    }

    /**
     * clazz 为 null 时返回保存的字符串；没有保存或无法解析时返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Class<T> clazz) {
        String value = prefs.getString(key, null);
        if (value == null || clazz == null) {
            // With clazz null the stored text is returned through an unchecked cast, so the caller
            // must expect a String.
            return (T) value;
        }
        try {
            return new Gson().fromJson(value, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static void remove(String key) {
        submit(prefs.edit().remove(key));
    }
}
