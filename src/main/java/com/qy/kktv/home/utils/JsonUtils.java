/*
 * Wraps one shared Gson instance for parsing JSON into an object or a typed list.
 */
package com.qy.kktv.home.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson parsing of single objects and lists.
 */
public class JsonUtils {

    private static volatile JsonUtils sInstance;

    /**
     * Gson keeps no state per call, so one instance serves all threads.
     */
    private final Gson mGson = new Gson();

    private JsonUtils() {
    }

    public static JsonUtils getInstance() {
        if (sInstance == null) {
            synchronized (JsonUtils.class) {
                if (sInstance == null) {
                    sInstance = new JsonUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Throws Gson's JsonSyntaxException on invalid JSON; gives null for null or "".
     */
    public <T> T parse(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }

    /**
     * Parses a JSON array into a list of clazz. Throws on invalid JSON; gives null for null or "".
     */
    public <T> List<T> parseFixList(String json, Class<T> clazz) {
        // Generic types are erased at runtime, so getParameterized builds the List<clazz> type for
        // Gson. '[{"a":1}]' with clazz X gives a one-element List<X> rather than maps.
        return mGson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
