/*
 * Sends an authorisation outcome back to the third-party app that called this one. There are two
 * routes: extras on an explicit Intent to the caller's SDK activity, or query parameters on the
 * caller's return scheme URI. Both functions take the caller's ThirdAppParams and clear the stored
 * caller parameters on App before launching. They log a failed launch instead of throwing, so the
 * parameters are gone however the launch ends.
 */
package com.cydevio.security.mobile.ext

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.cydevio.security.App
import com.cydevio.security.mobile.bean.ThirdAppCodeResult
import com.cydevio.security.mobile.bean.ThirdAppParams
import com.cydevio.security.mobile.bean.ThirdAppSchemeResult
import com.cydevio.security.mobile.network.NetWorkErrorCode
import com.cydevio.security.mobile.network.RetrofitClient

/**
 * 把授权结果返回给通过 SDK 调起本应用的第三方应用 (启动其指定的 Activity), 然后清除调用参数
 */
fun AppCompatActivity.returnToThirdAppSdk(result: ThirdAppCodeResult, params: ThirdAppParams) {
    val intent = Intent()
        .setComponent(ComponentName(params.sdkPackage, params.sdkTargetClass))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra(CallAppSDKParams.CYDEVIO_RESULT, result.status == NetWorkErrorCode.SUCCESS)
        .putExtra(CallAppSDKParams.CYDEVIO_CODE, result.code)
        .putExtra(CallAppSDKParams.CYDEVIO_ERROR_CODE, result.status)
        .putExtra(CallAppSDKParams.CYDEVIO_ERROR_MSG, result.msg)
        .putExtra(CallAppSDKParams.CYDEVIO_SERVER_URL, RetrofitClient.BASE_URL)
    // Cleared before startActivity, so a failed launch below still leaves no caller parameters
    // stored.
    App.instance().clearThirdAppParams()
    try {
        startActivity(intent)
    } catch (e: Exception) {
        AppLog.e("return to sdk app failed: $e")
    }
}

/**
 * 把授权结果通过 returnScheme 返回给通过 Scheme 调起本应用的第三方应用, 然后清除调用参数
 */
fun AppCompatActivity.returnToThirdAppScheme(result: ThirdAppSchemeResult, params: ThirdAppParams) {
    val uri = Uri.parse(params.returnScheme).buildUpon()
        .appendQueryParameter(CallAppSchemeParams.CYDEVIO_TOKEN, result.token ?: "")
        .appendQueryParameter(CallAppSchemeParams.CYDEVIO_CODE, result.errorCode.toString())
        .appendQueryParameter(CallAppSchemeParams.CYDEVIO_ERROR_MSG, result.errorMsg)
        .build()
    App.instance().clearThirdAppParams()
    try {
        // ACTION_VIEW resolves the scheme to whichever app handles it; FLAG_ACTIVITY_NEW_TASK lets
        // it start from this activity into its own task.
        startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        AppLog.e("return to scheme app failed: $e")
    }
}
