/*
 * Single-field holder for a code string, kept through code shrinking by Keep.
 */
package com.cydevio.security.mobile.bean

import androidx.annotation.Keep

@Keep
data class ThirdAppCode(
        val code: String
)
