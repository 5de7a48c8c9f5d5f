package com.cydevio.security.mobile.bean

/**
 *
 * @property iamActiveTicket String
 */
data class SdpActive(
    val iamActiveTicket: String
)
