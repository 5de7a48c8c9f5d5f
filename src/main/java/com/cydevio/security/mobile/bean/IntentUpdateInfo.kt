/*
 * Holds app update details, and every field defaults to 0 or an empty string.
 */
package com.cydevio.security.mobile.bean

data class IntentUpdateInfo(val force_update: Int = 0, val description: String = "", var latest: String = "", val apk_url: String = "")
