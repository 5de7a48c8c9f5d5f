/*
 * Holds view state, with both error flags off and both texts empty by default.
 */
package com.cydevio.security.mobile.ui.finger

data class FingerStates(
    val errorFingerBg: Boolean = false,
    val errorTipBg: Boolean = false,
    val errorMsg: String = "",
    val bottomText: String = "",
)
