/*
 * Static wrappers over one private preferences file. Each call looks the file up again through the
 * given Context.
 */
package com.cytavio.sdk.ias.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own private SharedPreferences file.
 */
public class SharedPreferenceUtil {

    private static final String SP_NAME = "ias_sdk_sp";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isContains(Context context, String key) {
        // Lets callers tell a stored value apart from the default that getIntSP returns for a
        // missing key.
        return getSP(context).contains(key);
    }

    public static int getIntSP(Context context, String key, int defValue) {
        return getSP(context).getInt(key, defValue);
    }

    public static void putIntSP(Context context, String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        getSP(context).edit().putInt(key, value).apply();
    }
}
