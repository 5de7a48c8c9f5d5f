/*
 * Reports whether notifications are enabled for this app, choosing a check by SDK level. Below
 * Android O, it reflectively queries the app-ops mode for posting notifications. From O on, it
 * calls a hidden notification-service method. Both paths use the lazily read application uid and
 * return true when the reflection fails.
 */
package com.cydevio.security.mobile.ext

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.os.Build

class NotifyManager(private val context: Context) {
    /**
     * This is resolved on first use from the lazy appInfo, so applicationInfo is read only once a
     * check runs.
     */
    private val uid by lazy {
        appInfo.uid
    }

    private val checkOpNoThrow = "checkOpNoThrow"
    private val opPostNotification = "OP_POST_NOTIFICATION"
    private val appInfo by lazy { context.applicationInfo }

    fun isNotifyEnable(): Boolean {
        // O is API 26, so API 25 takes the app-ops path.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            isEnableV19()
        } else {
            isEnableV26()
        }
    }

    // Falls back to "enabled" when the reflective check fails
    private fun isEnableV19(): Boolean {
        val mAppOps: AppOpsManager =
            context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager


        try {
            val c = Class.forName(AppOpsManager::class.java.name)
            val m =
                c.getMethod(
                    checkOpNoThrow,
                    Integer.TYPE,
                    Integer.TYPE,
                    String::class.java
                )
            val f = c.getDeclaredField(opPostNotification)
            // The op code comes from a static field, so the Class passed to get is ignored as
            // receiver.
            val mode = m.invoke(mAppOps, f[Int::class.java] as Int, uid, "com.cydevio.security.moblie") as Int
            // Any other mode counts as disabled.
            return mode == AppOpsManager.MODE_ALLOWED

        } catch (e: Exception) {
            e.printStackTrace()
        }


        return true
    }

    @SuppressLint("DiscouragedPrivateApi")
    private fun isEnableV26(): Boolean {
        try {
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // getService is not public, so it is fetched as a declared method and made accessible.
            val method = manager.javaClass.getDeclaredMethod("getService")
            method.isAccessible = true

            val service = method.invoke(manager)
            // A null service skips the query and falls through to true.
            if (service != null) {
                val method1 = service.javaClass.getDeclaredMethod(
                    "areNotificationsEnabledForPackage",
                    String::class.java, Int::class.java
                )
                method1.isAccessible = true

                return method1.invoke(service, "com.cydevio.security.moblie", uid) as Boolean
            }

        } catch (e: Exception) {
        }

        return true
    }
}
