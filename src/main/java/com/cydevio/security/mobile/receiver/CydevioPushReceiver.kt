/*
 * Handles JPush broadcasts and turns a received push into a "bus_refresh_push_list" FlowBus event.
 * If the user is not initialised, it clears the notification and stops. Pushes whose extras hold
 * no token are ignored. Opened notifications are cleared. A received notification stores its token
 * on the app, then either posts an empty string and leaves the notification in place, or posts the
 * token and clears it.
 */
package com.cydevio.security.mobile.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.jpush.android.api.JPushInterface

import com.cydevio.security.App
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.FlowBus
import com.cydevio.security.mobile.ext.isActivityAtTop
import com.cydevio.security.mobile.ext.isUserInit
import com.cydevio.security.mobile.ui.face.FaceActivity
import com.cydevio.security.mobile.ui.finger.FingerVerifyActivity
import com.cydevio.security.mobile.ui.gesture.GestureVerifyActivity
import com.cydevio.security.mobile.ui.protect.ProtectActivity

import kotlinx.coroutines.MainScope

import kotlin.LazyThreadSafetyMode

import org.json.JSONObject

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CydevioPushReceiver : BroadcastReceiver(), KoinComponent {

    private val appDataStoreUtil by inject<AppDataStoreUtil>(
        mode = LazyThreadSafetyMode.NONE
    )

    /**
     * Coroutine scope handed to each FlowBus post.
     */
    val scope = MainScope()
    /**
     * True when FaceActivity is on top and a tracked FaceActivity instance, matched by class-name
     * substring, has a verifyToken other than "dummy_token".
     */
    private fun checkVerifyFaceTop(context: Context): Boolean {
        val isActivityAtTop = context.isActivityAtTop(FaceActivity::class.java.name)
        if (!isActivityAtTop) return false

        val activity = App.instance().activityList.find {
            it.localClassName.contains(FaceActivity::class.java.simpleName) &&
                    (it as FaceActivity).verifyToken != "dummy_token"
        }
        return activity != null
    }


    /**
     * Reads the "token" key from the JSON in EXTRA_EXTRA. A missing key gives null, and a parse
     * failure is caught and also gives null.
     */
    private fun getTokenFromJPush(bundle: Bundle): String? = try {
        val extras = bundle.getString(JPushInterface.EXTRA_EXTRA)
        val json = JSONObject(extras)
        if (!json.has("token")) {
            null
        } else {
            val type = json.optString("token")
            type
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    override fun onReceive(context: Context, intent: Intent?) {
        AppLog.e("接受到推送消息,action is ${intent?.action}")
        intent?.extras?.let {
            val notificationId = it.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)

            // This check runs before the token check, so notifications for uninitialised users are
            // cleared even when they carry no token.
            if (!appDataStoreUtil.isUserInit()) {
                JPushInterface.clearNotificationById(context, notificationId)
                return
            }

            // A missing or empty token ends handling here, so no action is logged for such
            // broadcasts.
            val token = getTokenFromJPush(it) ?: ""
            if (token.isEmpty()) return


            // Branches that return skip the log at the end. Only the registration and unknown
            // actions produce a message.
            val message = when (intent.action) {
                JPushInterface.ACTION_REGISTRATION_ID -> {
                    "用户可以获取REGISTRATION_ID"
                }
                JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                    AppLog.e("用户点击了推送")
                    JPushInterface.clearNotificationById(context, notificationId)
                    return
                }
                JPushInterface.ACTION_NOTIFICATION_RECEIVED -> {
                    val isVerifyFingerTop =
                        context.isActivityAtTop(FingerVerifyActivity::class.java.name) ||
                                context.isActivityAtTop(GestureVerifyActivity::class.java.name) ||
                                context.isActivityAtTop(ProtectActivity::class.java.name)

                    val isVerifyFaceTop = checkVerifyFaceTop(context)

                    // The token is stored on the app before either post, whichever path is taken.
                    App.instance().jPushToken = token

                    // For example, with the app in the foreground and GestureVerifyActivity on
                    // top, an empty string is posted and the notification stays in the tray.
                    if (App.instance().isAppBackground || isVerifyFingerTop || isVerifyFaceTop) {
                        FlowBus.with<String>("bus_refresh_push_list").post(scope, "")
                    } else {
                        FlowBus.with<String>("bus_refresh_push_list").post(scope, token)
                        JPushInterface.clearNotificationById(context, notificationId)
                    }
                    return
                }
                else -> {
                    "jpush 其他的 action === ${intent.action}"
                }
            }
            AppLog.e(message)
        }
    }
}
