/*
 * Result holding an integer status with an optional message and code.
 */
package com.cydevio.security.mobile.bean

import androidx.annotation.Keep

@Keep
data class ThirdAppCodeResult(
        val status: Int,
        val msg: String?,
        val code: String?
)
