/*
 * Builds a flat JSON string of the OS, device and app version for risk reports. The given
 * packageName becomes appid, while package is read from the Context itself.
 */
package com.cytavio.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息，风险上报使用（JSON 文本）。
 */
public class DeviceInfoUtils {

    public static String getDeviceInfo(Context context, String packageName) {
        JSONObject info = new JSONObject();
        try {
            info.put("appid", packageName);
            info.put("os", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("package", context.getPackageName());
            // A failed package lookup records "unknown" instead of losing the fields gathered so
            // far.
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("app_version", pi.versionName);
            } catch (Exception e) {
                info.put("app_version", "unknown");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
