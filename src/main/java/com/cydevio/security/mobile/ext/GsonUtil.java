/*
 * Shares a single Gson instance and offers a parse that returns null instead of throwing.
 */
package com.cydevio.security.mobile.ext;

import com.google.gson.Gson;

public final class GsonUtil {
    public static final int $stable = 8;
    public static final GsonUtil INSTANCE = new GsonUtil();
    public static final Gson gson = new Gson();

    private GsonUtil() {
    }

    public final Gson getGson() {
        return gson;
    }

    @SuppressWarnings("unchecked")
    public final <T> T jsonToBean(String json) {
        try {
            // Gson parses into Object.class, so the result is a map, list, string, double or
            // boolean rather than an instance of T's declared class. Any parse exception gives
            // null.
            return (T) getGson().fromJson(json, Object.class);
        } catch (Exception unused) {
            return null;
        }
    }
}
