package com.cydevio.security.mobile.ui.gesture

/**
 * A tipTextColor of -1 and empty strings mean nothing has been set yet.
 */
data class GestureStates(
    val tipText: String = "",
    val tipTextColor: Int = -1,
    val bottomText: String = ""
)
