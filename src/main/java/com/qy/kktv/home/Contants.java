/*
 * App-wide constants: a preference key for the playing URL, and the okhttp MediaType for JSON with
 * a UTF-8 charset.
 */
package com.qy.kktv.home;

import okhttp3.MediaType;

/**
 * Shared constants.
 */
public class Contants {
    /**
     * LocalDataPref key of the URL that is playing now ("" while none is prepared).
     */
    public static final String CLB_PLAYING_URL = "CLB_PLAYING_URL";

    public static final MediaType JSON_MEDIATYPE = MediaType.parse("application/json; charset=utf-8");
}
