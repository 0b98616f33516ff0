package com.lansabex.android.sdk.lib.util;

import com.google.gson.Gson;

public class JSONUtils {
    private static final Gson GSON = new Gson();

    public static Gson gsonInstance() {
        return GSON;
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Arrays and collections are both written as a JSON array.
     */
    public static String toJsonArrayString(Object value) {
        return GSON.toJson(value);
    }
}
