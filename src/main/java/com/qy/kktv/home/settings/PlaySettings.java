/*
 * Holds the player's loading and buffering limits in one process-wide instance. The fields start
 * at built-in defaults. init overwrites each one from the "play_settings" preferences, using the
 * current value as the fallback, so an absent key keeps its default. The getters only read fields,
 * and getLoadingTimeout picks between the two loading limits by the URL text.
 */
package com.qy.kktv.home.settings;

import android.content.Context;
import android.text.TextUtils;

/**
 * Player timeouts. The defaults hold until init reads the stored values (prefs file
 * "play_settings"), so the values can be read before init.
 */
public class PlaySettings {

    private static final String SP_NAME = "play_settings";
    private static final String KEY_LOADING_TIMEOUT = "loading_timeout";
    private static final String KEY_LOADING_TIMEOUT_VOD = "loading_timeout_vod";
    private static final String KEY_BUFFER_TIMEOUT = "buffer_timeout";
    private static final String KEY_MAX_FREQUENCY = "max_frequency";
    private static final String KEY_BUFFER_PERIOD = "buffer_period";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile PlaySettings sInstance;

    /** seconds until a source that has not started counts as failed */
    private int mLoadingTimeout = 5;
    /** the same for "vod" sources */
    private int mLoadingTimeoutVod = 6;
    /** milliseconds one buffering may last */
    private long mBufferTimeout = 15000;
    /** bufferings allowed within mBufferPeriod */
    private int mMaxFrequency = 3;
    /** milliseconds of the window mMaxFrequency counts in */
    private long mBufferPeriod = 60000;

    private PlaySettings() {
    }

    public static PlaySettings getInstance() {
        // The first check skips the lock once the instance exists. The second check inside the
        // lock keeps two racing threads from both creating one.
        if (sInstance == null) {
            synchronized (PlaySettings.class) {
                if (sInstance == null) {
                    sInstance = new PlaySettings();
                }
            }
        }
        return sInstance;
    }

    /**
     * Can be called again to re-read stored values. A key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public void init(Context context) {
        SPHelper sp = new SPHelper(context, SP_NAME);
        mLoadingTimeout = sp.getInt(KEY_LOADING_TIMEOUT, mLoadingTimeout);
        mLoadingTimeoutVod = sp.getInt(KEY_LOADING_TIMEOUT_VOD, mLoadingTimeoutVod);
        mBufferTimeout = sp.getLong(KEY_BUFFER_TIMEOUT, mBufferTimeout);
        mMaxFrequency = sp.getInt(KEY_MAX_FREQUENCY, mMaxFrequency);
        mBufferPeriod = sp.getLong(KEY_BUFFER_PERIOD, mBufferPeriod);
    }

    /**
     * Loading timeout in seconds for the url: the vod value when it contains "vod".
     */
    public int getLoadingTimeout(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("vod")) {
            return mLoadingTimeoutVod;
        }
        return mLoadingTimeout;
    }

    /**
     * Milliseconds one buffering may last before it counts as an error.
     */
    public long getBufferTimeout() {
        return mBufferTimeout;
    }

    public int getMaxFrequency() {
        return mMaxFrequency;
    }

    /**
     * Milliseconds of the window in which getMaxFrequency bufferings are allowed.
     */
    public long getBufferPeriod() {
        return mBufferPeriod;
    }
}
