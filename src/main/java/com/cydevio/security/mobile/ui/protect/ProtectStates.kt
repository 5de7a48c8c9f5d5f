package com.cydevio.security.mobile.ui.protect

/**
 * Both switches start off; the finger switch is shown until the finger check says otherwise.
 */
data class ProtectStates(
    val gestureChecked: Boolean = false,
    val fingerChecked: Boolean = false,
    val showFingerCheckedView: Boolean = true,
    val fingerCanNotUseTip: String = "",
)
