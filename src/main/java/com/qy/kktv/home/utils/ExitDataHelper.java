/*
 * Holds a list of DataType entries in memory and mirrors it as JSON in LocalDataPref under
 * KEY_HOT. getHotTypes reloads from the stored JSON only when the in-memory list is null or empty.
 * setHotTypes replaces the list and persists it only when it is non-empty.
 */
package com.qy.kktv.home.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.d.DataType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExitDataHelper {

    private static ExitDataHelper inst = new ExitDataHelper();
    private String KEY_HOT = "KEY_HOT";
    private List<DataType> hotTypes = new ArrayList<>();

    private ExitDataHelper() {
    }

    public static ExitDataHelper getInstance() {
        return inst;
    }

    public List<DataType> getHotTypes() {
        try {
            // With no stored JSON, Gson parses the empty string to null, so this can return null;
            // parse errors are swallowed and leave the previous value in place.
            if (hotTypes == null || hotTypes.isEmpty()) {
                String json=LocalDataPref.getInstance().getString(KEY_HOT, "");
                TypeToken<List<DataType>> typeToken = new TypeToken<List<DataType>>() {
                };
                Type type = typeToken.getType();
                hotTypes =  new Gson().fromJson(json ,  type);
            }
        } catch (Exception e) {
        }
        return hotTypes;
    }

    public void setHotTypes(List<DataType> hotTypes) {
        this.hotTypes = hotTypes;

        try {
            // A null or empty list is kept in memory but not written, so the previous JSON stays
            // stored and a later getHotTypes reloads it.
            if (hotTypes != null && !hotTypes.isEmpty()) {
                String json = new Gson().toJson(hotTypes);
                LocalDataPref.getInstance().putValue(KEY_HOT, json);
            }
        } catch (Exception e) {
        }
    }
}
