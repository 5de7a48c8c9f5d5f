package com.cydevio.security.mobile.bean

/**
 *
 * @property refresh_token String?
 * @property expires_in Int
 */
data class RefreshToken(
    val refresh_token: String? = "",
    val expires_in: Int
)
