/*
 * Holds top-level helpers used across the app. These include string validators built on
 * whole-string regex matching, a seconds-to-duration formatter and a timestamp formatter. Others
 * look up values through the running App instance: the manifest channel and the JPush registration
 * ID. The channel lookup feeds the face-liveness initializer, which picks its license identifier
 * by channel and records readiness in a flag on App, so later calls skip setup.
 */
package com.cydevio.security.mobile.ext

import android.content.pm.PackageManager

import cn.jpush.android.api.JPushInterface
import liveness.LivenessManager
import liveness.InitCallback

import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.ShowDialogEvent

import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

const val FORMAT_TIME1 = "yyyy-MM-dd HH:mm:ss"

const val OTP_UPDATE_TIME = 30

/**
 * 秒数转换为 x时x分x秒 的格式
 */
fun convertSecondToTimeFormat(seconds: Long): String {
    // The ranges are half-open, so 59 stays in seconds and 60 moves to minutes. For example, 125
    // gives 2分5秒.
    if (seconds in 0 until 60) {
        return "${seconds}秒"
    }
    if (seconds in 60 until 3600) {
        return "${seconds / 60}分${seconds % 60}秒"
    }
    // Every input of 3600 or more, and any negative input, reaches this branch. For example, 3725
    // gives hours 1 and rest 125, which formats as 1时2分5秒.
    val hours = seconds / 3600
    val rest = seconds % 3600
    return "${hours}时${rest / 60}分${rest % 60}秒"
}

fun String.isMailValid(): Boolean {
    val emailPattern = "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}"
    // Pattern.matches must match the whole string, so the pattern needs no anchors.
    return Pattern.matches(emailPattern, this)
}

fun String.isMobileValid():Boolean{
    // Accepts exactly 11 digits, and the first must be 1.
    return Pattern.matches("^1\\d{10}$", this)
}

fun String.isNumber():Boolean{
    return Pattern.matches("[0-9]+", this)
}

/**
 * 首数字为"1"的全数字
 *
 * @return boolean
 */

fun String.startWith1Number():Boolean{
    // An empty string fails this check before isNumber is reached.
    if (!this.startsWith("1")) {
        return false;
    } else {
        return isNumber()
    }
}

fun String.isUrlValid(): Boolean {
    val urlPattern = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?"
    return Pattern.matches(urlPattern, this)
}

fun isBase64(base64String:String?): Boolean {
    return base64String?.let {
        // The final group is required, so a match needs at least four characters, a length that is
        // a multiple of four, and padding only at the end. A null input returns false.
        Pattern.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", it)
    } ?:false
}

fun formatBy(timestamp: Long?, format: String): String {
    return timestamp?.let {
        // This return exits formatBy directly. An invalid pattern makes the constructor throw,
        // which yields an empty string, and a null timestamp also yields an empty string.
        return try {
            val formatter = SimpleDateFormat(format)
            formatter.format(Date(it))
        } catch (e: Exception) {
            ""
        }
    } ?: ""
}

/**
 * Reads CHANNEL_VALUE from the application meta-data, and returns null when the package lookup
 * throws NameNotFoundException.
 */
private fun getChannelName(): String? {
    var channel: String? = null
    try {
        val appInfo = App.instance().packageManager.getApplicationInfo("com.cydevio.security.moblie",
            PackageManager.GET_META_DATA)
        channel = appInfo.metaData.getString("CHANNEL_VALUE")
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return channel
}

fun isSdpChannel():Boolean{
    // A null channel compares unequal, so a failed lookup counts as not sdp.
    return "sdp" == getChannelName()
}

fun getPushId():String{
    var pushId = JPushInterface.getRegistrationID(App.instance())
    // An empty registration ID is replaced by a fixed fallback, so callers always get a non-empty
    // string.
    if (pushId.isEmpty()) {
        pushId = "000000";
    }
    return pushId
}

/**
 * Calls initializeResult(true) at once when App already marks face setup done. Otherwise it shows
 * a loading dialog, starts LivenessManager with a channel-dependent license ID, and reports the
 * outcome from the callback.
 */
fun BaseViewModel<*,*>.initializeBaiduFace(initializeResult:(Boolean)->Unit){
    val context = App.instance()
    if (context.isFaceInitializer) {
        initializeResult(true)
        return
    }
    changeLoadingDialogStates(isShow = true, message = this.getString(R.string.initialize_face))
    AppLog.e("百度版本" + LivenessManager.getVersion())
    //2、初始化人脸相关
    LivenessManager.getInstance().initialize(context,
        if (isSdpChannel()) "sdp-iam-face-android" else "cydevio-face-face-android", "idl-license.face-android",
        object : InitCallback {
            override fun initSuccess() {
                // Both callbacks hide the loading dialog before anything else.
                changeLoadingDialogStates(isShow = false)
                AppLog.e("人脸初始化成功");
                // Setting the flag lets later calls return at the early check without
                // re-initializing.
                context.isFaceInitializer = true;
                initializeResult(true)
            }

            override fun initFailure(errCode: Int, errMsg: String) {
                changeLoadingDialogStates(isShow = false)
                AppLog.e("人脸初始化失败 + $errCode ===== $errMsg");
                // Clearing the flag lets the next call retry. The dialog event is sent before the
                // caller is told the result.
                context.isFaceInitializer = false;
                sendEvent(
                    ShowDialogEvent(
                        context.getString(R.string.face_initialize_failed)
                    )
                )
                initializeResult(false)
            }
        })
}

/**
 * Creates a fresh instance through the no-arg declared constructor, made accessible so a private
 * constructor also works. It then sets each named field to its paired value. getDeclaredField only
 * finds fields declared on this class, so an inherited name throws.
 */
fun reflexAndSetPropertyValue(className:String,vararg fieldArray:Pair<String,Any>){
    val cls = Class.forName(className)
    val clsConstructor = cls.getDeclaredConstructor()
    clsConstructor.isAccessible = true
    val instance = clsConstructor.newInstance()
    fieldArray.forEach { pair ->
        val field = cls.getDeclaredField(pair.first)
        field.isAccessible = true

        field.set(instance,pair.second)
    }
}

fun String.validator(regex:String):Boolean{

    // Matches the whole string against the regex the caller supplies.
    return Pattern.matches(regex, this)
}
