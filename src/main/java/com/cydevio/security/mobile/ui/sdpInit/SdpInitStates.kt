/*
 * Holds the screen state, with the address field pre-filled with a non-empty default.
 */
package com.cydevio.security.mobile.ui.sdpInit

data class SdpInitStates(
    val ip: String = "203.0.113.10:60009"
)
