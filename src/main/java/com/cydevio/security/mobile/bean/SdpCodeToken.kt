package com.cydevio.security.mobile.bean

/**
 *
 * @property codetoken String
 * @property iamSerialNumber String
 */
data class SdpCodeToken(
    val codetoken: String, val iamSerialNumber: String
)
