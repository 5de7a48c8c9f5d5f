/*
 * Requests from the unlock-type screen: four argument-free commands, plus two switch updates that
 * carry the new checked value. @Stable tells Compose these values don't change unobserved.
 */
package com.cydevio.security.mobile.ui.protect

import androidx.compose.runtime.Stable

/**
 * What the unlock-type screen asks of its view model.
 */
sealed class ProtectIntent {
    @Stable
    object GestureIsChecked : ProtectIntent()
    @Stable
    object FingerIsChecked : ProtectIntent()
    @Stable
    object OpenSystemSettingPage : ProtectIntent()
    @Stable
    object CanOpenFingerVerify : ProtectIntent()
    @Stable
    data class UpdateGestureChecked(val isChecked: Boolean) : ProtectIntent()
    @Stable
    data class UpdateFingerChecked(val isChecked: Boolean) : ProtectIntent()
}
