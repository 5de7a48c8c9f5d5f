/*
 * Immutable app-safe screen state; by default the fingerprint item, its checked view and the back
 * button show, both switches are off and the tip is empty.
 */
package com.cydevio.security.mobile.ui.appsafe

data class AppSafeStates(
    val gestureChecked:Boolean = false,
    val fingerChecked:Boolean = false,
    val modifyPasswordViewVisible:Boolean = false,
    val showFingerVerifyItem:Boolean = true,
    val showFingerCheckedView:Boolean = true,
    val fingerCanNotUseTip:String = "",
    val showBackButton:Boolean = true,
)
