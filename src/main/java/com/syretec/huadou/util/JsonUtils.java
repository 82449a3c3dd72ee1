package com.syretec.huadou.util;

import com.google.gson.Gson;

/**
 * Plain Gson: a bean's field names are its JSON keys. A malformed reply throws, and callers catch
 * it.
 */
public class JsonUtils {
    /**
     * Gson instances are thread-safe, so one shared instance serves every caller.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        // Null or empty input yields null rather than an exception.
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
