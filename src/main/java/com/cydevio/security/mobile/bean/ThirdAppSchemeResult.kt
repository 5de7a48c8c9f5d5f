/*
 * Result holding a nullable token, an integer error code and a non-null message.
 */
package com.cydevio.security.mobile.bean

import androidx.annotation.Keep

@Keep
data class ThirdAppSchemeResult(
        val token: String?,
        val errorCode: Int,
        val errorMsg: String
)
