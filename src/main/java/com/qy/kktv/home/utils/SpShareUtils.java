/*
 * Keeps one private SharedPreferences file, named by KEY_SP, behind a singleton that is created
 * eagerly and stores strings, booleans and ints. init must run before any save or get call,
 * because sharedPreferences stays null until then. Saves write with commit, so each call blocks
 * until the write to disk finishes. Reads return the caller's default when the key is absent.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpShareUtils {
    public static SpShareUtils inst = new SpShareUtils();

    private SharedPreferences sharedPreferences = null;
    private String KEY_SP = "kk_sp_v3";

    private SpShareUtils() {
    }

    public static SpShareUtils getInstance() {
        return inst;
    }

    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        // Null or empty keys are dropped without a write, and the getters make no such check.
        if (TextUtils.isEmpty(key)) return;
        sharedPreferences.edit().putString(key, value).commit();
    }

    public void saveBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) return;
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public void saveInt(String key, int value) {
        if (TextUtils.isEmpty(key)) return;
        sharedPreferences.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key, boolean value) {
        return sharedPreferences.getBoolean(key, value);
    }

    public int getInt(String key, int value) {
        return sharedPreferences.getInt(key, value);
    }

    public String getString(String key, String value) {
        return sharedPreferences.getString(key, value);
    }


}
