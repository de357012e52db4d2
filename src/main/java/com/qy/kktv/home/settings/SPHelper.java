/*
 * Wraps one SharedPreferences file with typed getters and one-call setters. Each put opens its own
 * editor and applies it, which updates memory at once and writes to disk in the background, so a
 * get right after a put sees the new value.
 */
package com.qy.kktv.home.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper. Without a name it uses the app's default preferences file.
 */
public class SPHelper {

    private final SharedPreferences mPreferences;

    public SPHelper(Context context) {
        // packageName + "_preferences" is the same file PreferenceManager's default preferences
        // use, so both share values.
        this(context, context.getPackageName() + "_preferences");
    }

    public SPHelper(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // One editor per write means several puts are separate commits, not one atomic change.
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    /**
     * The stored long, or 0 when there is none.
     */
    public long getLong(String key) {
        // A key holding another type throws ClassCastException rather than giving 0.
        return mPreferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
