package com.cydevio.security.mobile.bean

/**
 *
 * @property authtype Int
 */
data class SdpActiveType(
    var authtype: Int
)
