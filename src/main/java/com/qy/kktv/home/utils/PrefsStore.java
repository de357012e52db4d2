/*
 * Singleton over one SharedPreferences file named by preferenceName. init(context) must run before
 * any getter or saver, because preferences stays null until then and every method dereferences it.
 * Savers use commit, so each write is synchronous and done when the call returns.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsStore {

    public static PrefsStore instance = new PrefsStore();

    private SharedPreferences preferences = null;

    private String preferenceName = "kk_sp_main_v6";

    /**
     * 设置私有化构造函数
     */
    private PrefsStore() {

    }

    /**
     * 获取单例
     */
    public static PrefsStore getInstance() {
        return instance;
    }


    public boolean getBoolean(String name, boolean defaultValue) {
        return preferences.getBoolean(name, defaultValue);
    }

    public int getInt(String name, int defaultValue) {
        return preferences.getInt(name, defaultValue);
    }


    public long getLong(String key) {
        // A missing key reads as 0.
        return preferences.getLong(key, 0);
    }


    public String getString(String name, String defaultValue) {
        return preferences.getString(name, defaultValue);
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public void saveBoolean(String name, boolean value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // saveBoolean, saveInt and saveString ignore a null or empty name without writing.
        preferences.edit().putBoolean(name, value).commit();
    }


    public void saveInt(String name, int value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        preferences.edit().putInt(name, value).commit();
    }


    public void saveLong(String key, long value) {
        // Unlike the other savers, this makes no empty-key check.
        preferences.edit().putLong(key, value).commit();
    }


    public void saveString(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        preferences.edit().putString(name, value).commit();
    }

}
