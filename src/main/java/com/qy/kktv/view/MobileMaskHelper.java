/*
 * Reads a MobileModel back from a JSON string stored in LauncherConfig under one key. Each
 * getModel call reads and parses the string again, so nothing is cached and a later write shows on
 * the next call.
 */
package com.qy.kktv.view;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qy.kktv.home.d.MobileModel;
import com.qy.kktv.home.utils.LauncherConfig;

/**
 * The mobile mask settings (MobileModel), kept as JSON in the launcher prefs.
 */
public class MobileMaskHelper {
    public static final String KEY_MOBILE_MODEL = "key_mobile_model";
    private final Context context;

    public MobileMaskHelper(Context context) {
        this.context = context;
    }

    /** Null when no settings are stored or they cannot be read. */
    public MobileModel getModel() {
        String json = new LauncherConfig(context).getCid(KEY_MOBILE_MODEL);
        // Both null and empty stop here, before Gson is called.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Malformed JSON makes Gson throw, and the catch below turns that into the same null
            // as missing data.
            return new Gson().fromJson(json, MobileModel.class);
        } catch (Exception e) {
            return null;
        }
    }
}
