/*
 * Keeps the hot category list in memory with a JSON copy in LocalDataPref. Reads reload from that
 * JSON only while the memory list is null or empty, and writes store JSON only for a non-empty
 * list; every exception is swallowed.
 */
package com.qy.kktv.home.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.LocalDataPref;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Memory cache of hot categories, mirrored as JSON in LocalDataPref under KEY_HOT.
 */
public class HotTypeCache {

    private static HotTypeCache instance = new HotTypeCache();

    public static HotTypeCache getInstance() {
        return instance;
    }

    private String hotKey = "KEY_HOT";

    private List<DataType> hotTypes = new ArrayList<>();

    private HotTypeCache() {
    }

    /**
     * Gson returns null for the "" default, so this can return null when nothing was ever stored.
     */
    public List<DataType> getHotTypes() {
        try {
            if (hotTypes == null || hotTypes.isEmpty()) {
                String json = LocalDataPref.getInstance().getString(hotKey, "");
                Type type = new TypeToken<List<DataType>>() {
                }.getType();
                hotTypes = new Gson().fromJson(json, type);
            }
        } catch (Exception e) {

        }
        return hotTypes;
    }

    /**
     * A null or empty list replaces the memory copy but leaves the stored JSON, so the next
     * getHotTypes reloads the earlier saved list.
     */
    public void setHotTypes(List<DataType> types) {
        hotTypes = types;
        try {
            if (types != null && !types.isEmpty()) {
                String json = new Gson().toJson(types);
                LocalDataPref.getInstance().putValue(hotKey, json);
            }
        } catch (Exception e) {

        }
    }
}
