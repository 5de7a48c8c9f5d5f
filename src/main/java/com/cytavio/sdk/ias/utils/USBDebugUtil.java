/*
 * Reports whether ADB debugging is switched on in secure settings, treating a missing setting as
 * off.
 */
package com.cytavio.sdk.ias.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 判断是否开启USB调试
 */
public class USBDebugUtil {
    public static boolean isDebugModel(Context context) {
        return (Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Secure.ADB_ENABLED, 0) > 0);
    }

}
