/*
 * Reads the current process name from /proc and decides which third-party services to start in it,
 * as an androidx.startup initializer with no dependencies. In the process whose name equals the
 * literal in create, it sets up the SDK environment, crash reporting, push, the X5 web core, data
 * migration and then the QR engines, in that order. In any process whose name contains "pushcore",
 * only push is started. The migration step decrypts values kept in the "share_cydevio"
 * SharedPreferences, copies them into AppDataStoreUtil, and then clears those preferences.
 */
package com.cydevio.security.mobile.startup

import android.content.Context
import android.os.Process
import android.text.TextUtils

import androidx.startup.Initializer

import cn.jpush.android.api.BasicPushNotificationBuilder
import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.cydevio.security.App
import com.cydevio.security.mobile.bean.PropertiesInfo
import com.cydevio.security.mobile.bean.User
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.initMTD
import com.cydevio.cytavio.sdk.ApiV1

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class AppInitializer : Initializer<String>{
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
    override fun create(context: Context): String {
        val pid = Process.myPid()
        // getProcessName returns null when /proc cannot be read, and then neither branch matches,
        // so nothing is initialized in this process.
        val processName = getProcessName(pid)
        when {
            processName == "com.cydevio.security.moblie" -> {
                // initCytaVioSDK runs before initData, which decrypts stored values through
                // ApiV1.commonDecryptData.
                initCytaVioSDK(context)
                initBugly(context)
                initJPush(context)
                initQBX5(context)
                //初始化中心数据
                initData(context)
                //扫码引擎
                initQrCode(context)
            }
            // The null check is required because contains cannot be called on a null name.
            processName != null && processName.contains("pushcore") ->{
                //init JPush
                initJPush(context)
            }
        }
        // The returned value carries no information.
        return ""
    }

    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            // cmdline holds the process arguments separated by NUL bytes, so the first line read
            // includes them.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            // readLine gives null for an empty file, and that null is returned unchanged.
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            // Closing happens in finally so the reader is released on both the return path and the
            // exception path.
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }

        }
        return null
    }


    /**
     * 初始化腾讯DOM X5引擎
     */
    private fun initQBX5(context: Context){
         QbSdk.initX5Environment(context, object : QbSdk.PreInitCallback {
             override fun onCoreInitFinished() {
                 // Logs once the X5 core has finished loading.
                 AppLog.e("X5浏览器内核初始化成功")
             }

             override fun onViewInitFinished(success: Boolean) {

             }
        })

    }

    /**
     * 初始化 SDK 环境
     */
    private fun initCytaVioSDK(context: Context){
        // Registers the SDK with SDK_APP_ID before any stored URL is read.
        ApiV1.initEnv(context, SDK_APP_ID)
        val index = AppDataStoreUtil(context)
        val mtdUrl = index.getMtdUrl()
        // MTD is started only when a URL was saved earlier; the cast requires this Context to be
        // the App instance, and any other Context throws ClassCastException.
        if (mtdUrl.isNotEmpty()) {
            (context as App).initMTD(mtdUrl,index)
        }
        // 未保存服务器地址时写入默认地址（默认地址为空）
        if (index.getServerUrl().isEmpty() && "".isNotEmpty()) {
            index.saveServerUrl("")
        }
    }

    private fun initJPush(context: Context){
        // Debug mode is set before init so that it applies from the start.
        JPushInterface.setDebugMode(false) // 关闭调试日志
        JPushInterface.init(context) // 初始化 JPush
        /*
                 * 设置通知提示方式 - 基础属性
                 */
        val builder = BasicPushNotificationBuilder(context)
        // Every notification that has no specific builder uses this basic builder.
        JPushInterface.setDefaultPushNotificationBuilder(builder)
    }

    /**
     * 初始化 Bugly 崩溃上报
     */
    private fun initBugly(context: Context){
        val packageName: String = context.getPackageName()
        val processName = getProcessName(Process.myPid())
        val strategy = CrashReport.UserStrategy(context)
        // Crash reports are uploaded only from the process whose name equals the package name, or
        // when the name is unknown.
        strategy.isUploadProcess = processName == null || processName == packageName
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * 初始化二维码生成工具类
     */
    private fun initQrCode(context: Context){
        // OpenCV loads asynchronously before the WeChat QR detector is initialized.
        org.opencv.OpenCV.initAsync(context)
        com.king.wechat.qrcode.WeChatQRCodeDetector.init(context)
    }

    private fun initData(context:Context){
        val preferences =
            context.getSharedPreferences("share_cydevio", Context.MODE_PRIVATE)
        // Migration runs only while "userid" exists; once the preferences are cleared, later
        // launches skip it.
        if (preferences.contains("userid")) {
            val gson = Gson()
            val index = AppDataStoreUtil(context)
            var error_gesture_count = 0
            // 得到用户ID
            val obstr = preferences.getString("userid", "") ?: ""
            // The stored user id is encrypted and is decrypted through the SDK.
            val userId = ApiV1.commonDecryptData(context, obstr)
            // 得到服务器地址
            val serverUrl = preferences.getString("serverUrl", "")
            // Both values must be non-empty; otherwise nothing is copied and the preferences are
            // only cleared.
            if (!userId.isNullOrEmpty() && !serverUrl.isNullOrEmpty()) {
                index.saveUserId(userId)
                index.saveServerUrl(serverUrl)
                // 得到配置信息
                obstr.run {
                    // The run receiver is not used inside the block, which only scopes decoded.
                    val decoded = preferences.getString("spinfo", "") ?: ""
                    val propertiesInfoJson = ApiV1.commonDecryptData(context, decoded)
                    if (!propertiesInfoJson.isNullOrEmpty()) {
                        // Malformed JSON makes Gson throw, and that aborts create.
                        val propertiesInfo: PropertiesInfo = gson.fromJson(propertiesInfoJson, PropertiesInfo::class.java)
                        index.savePropertiesInfo(propertiesInfo )
                    }
                }
                // 得到当前用户
                obstr.run {
                    val decoded = preferences.getString( "user", "")?:""
                    val userJson = ApiV1.commonDecryptData(context, decoded)
                    if (!userJson.isNullOrEmpty()) {
                        val user: User = gson.fromJson(userJson, User::class.java)
                        index.saveUser(user)
                    }
                }
                // 缓存动态密码时间差
                val deltaTime = preferences.getLong("deltaTime", 0)
                index.saveOtpDelayTime(deltaTime)
                // 缓存应用防护类型
                obstr.run {
                    val decoded = preferences.getString("app_protect_type", "") ?: ""
                    val str = ApiV1.commonDecryptData(context, decoded)
                    if (!str.isNullOrEmpty()) {
                        // A non-numeric decrypted value throws NumberFormatException.
                        index.saveProtectType(str.toInt())
                    }
                }
                // 缓存手势密码手势信息
                val gesture = preferences.getString("gesture", "") ?: ""
                // The gesture is copied as stored, without decryption.
                if (gesture.isNotEmpty()) {
                    index.saveGesture(gesture)
                }
                // 得到上次手势错误次数
                error_gesture_count = preferences.getInt("app_gesture_error_count", 0)
                // Only a positive count is copied; 0 is not written.
                if (error_gesture_count > 0) {
                    index.saveGestureErrorCount(error_gesture_count)
                }
                // commit writes synchronously, so the old data is gone before startup continues.
                preferences.edit().clear().commit()
            } else {
                preferences.edit().clear().commit()
            }
        }
    }
    companion object {
        const val SDK_APP_ID:String = "com.example.demo"
    }
}
