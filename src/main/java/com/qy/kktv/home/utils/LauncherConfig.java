/*
 * Reads and writes start-up keys in the "launcher_config" preferences file, a file separate from
 * the ones SPHelper opens. Strings go through getCid and saveCid for any key, not just channel
 * ids. Booleans and ints take their defaults from the caller, and each save applies at once in
 * memory with the disk write in the background.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Start-up and promotion settings: the start-up channel id, the exit picture and a few switches.
 */
public class LauncherConfig {

    private static final String PREFS_NAME = "launcher_config";

    /** id of the channel to start with; "" or "no" means the last played channel */
    public static final String LAUNCHER_CID = "launcher_cid";
    /** the start-up channel key under its other name */
    public static final String CID_KEY = LAUNCHER_CID;
    /** exit dialog picture; empty means the plain exit dialog */
    public static final String SN_EXIT_PIC = "sn_exit_pic";
    /**
     * The four KEY_ constants are plain key names. What they switch depends on the callers reading
     * them.
     */
    public static final String KEY_ENABLED = "key_enabled";
    public static final String KEY_AD_ENABLED = "key_ad_enabled";
    public static final String KEY_EXIT_SHOWN = "key_exit_shown";
    public static final String KEY_SHOW_MENU_ON_START = "key_show_menu_on_start";

    private final SharedPreferences mPreferences;

    public LauncherConfig(Context context) {
        // One LauncherConfig per context call, but all of them share the same underlying file.
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or "" when there is none.
     */
    public String getCid(String key) {
        // A key that was never saved reads as "", the same as one saved as "".
        return mPreferences.getString(key, "");
    }

    public void saveCid(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * No matching setter exists here, so these keys must be written elsewhere under the same file
     * name.
     */
    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }
}
