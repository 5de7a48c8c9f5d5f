package com.cydevio.security.mobile.bean

/**
 *
 * @property status Int
 * @property msg String?
 */
data class SDPConnectStatus(
    val status: Int,
    val msg: String?
)
