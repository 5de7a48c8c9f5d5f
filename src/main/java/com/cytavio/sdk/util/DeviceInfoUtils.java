package com.cytavio.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * Device data for the SDP risk report, from Android APIs, as JSON text.
 */
public class DeviceInfoUtils {

    /**
     * @param appId the app id the report is made for
     * @return {"os","os_version","brand","manufacturer","model","android_id","appId","package","app_version"}
     */
    public static String getDeviceInfo(Context context, String appId) {
        JSONObject info = new JSONObject();
        try {
            info.put("os", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("brand", Build.BRAND);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            info.put("appId", appId);
            info.put("package", context.getPackageName());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("app_version", packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
