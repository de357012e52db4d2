package com.vallemex.advertsdk.init;

import android.content.SharedPreferences;

import unnamed.ObjectMap;

public final class PreferencesCache {

    public static final ObjectMap<String, PreferencesCache> cache = new ObjectMap<>();
    public static String defaultName = StringCodec.decode("", "");

    public SharedPreferences preferences;

    public PreferencesCache() {
    }

    public PreferencesCache(String name, int mode) {
        this.preferences = ContextHolder.get().getSharedPreferences(name, mode);
    }

    public static PreferencesCache getInstance() {
        String name = defaultName;
        // Falls back to the default name when the configured one is blank.
        boolean blank = true;
        if (name != null) {
            int length = name.length();
            for (int i = 0; i < length; i++) {
                if (!Character.isWhitespace(name.charAt(i))) {
                    blank = false;
                    break;
                }
            }
        }
        if (blank) {
            name = StringCodec.decode("", "");
        }
        PreferencesCache cacheItem = cache.get(name);
        if (cacheItem == null) {
            cacheItem = new PreferencesCache(name, 0);
            cache.put(name, cacheItem);
        }
        return cacheItem;
    }
}
