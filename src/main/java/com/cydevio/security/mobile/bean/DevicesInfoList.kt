/*
 * Describes one device and derives its flags from string fields, where only the exact value "1"
 * counts as true for the push and self flags.
 */
package com.cydevio.security.mobile.bean

import android.util.Base64
import com.cydevio.security.mobile.ext.isBase64
import java.nio.charset.Charset
import java.util.Locale

data class DevicesInfoList(
        val brand: String,
        val devfp: String,
        val devname: String,
        var ifpush: String,
        val ifself: String,
        val model: String,
        val ostype: String,
        val osversion: String,
        val uuid: String) {
    /**
     * 是否可以推送消息给这个设备
     */
    fun canPush(): Boolean {
        return "1" == ifpush
    }

    /**
     * Returns the opposite push flag without changing ifpush: "1" gives "0", and any other value,
     * including "0" or empty, gives "1".
     */
    fun changePushState(): String {
        return if (canPush()) {
            "0"
        } else {
            "1"
        }
    }

    fun isAndroidDevices(): Boolean {
        // The check ignores case, so "Android" also matches, and lowercasing uses the default
        // locale.
        return "android" == ostype.lowercase(Locale.getDefault())
    }

    fun isSelf(): Boolean {
        return "1" == ifself
    }

    fun getRealName(): String {
        // When isBase64 accepts devname, the name is Base64-decoded and read as UTF-8; otherwise
        // devname is returned unchanged.
        val tmpName = if (isBase64(devname)) {
            String(Base64.decode(devname, Base64.DEFAULT), Charset.forName("UTF-8"))
        } else {
            devname
        }
        return tmpName
    }
}
