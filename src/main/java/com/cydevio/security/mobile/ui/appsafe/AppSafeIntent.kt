/*
 * User actions the app-safe screen sends to its view model; because the class is sealed, a when
 * over these intents can be exhaustive.
 */
package com.cydevio.security.mobile.ui.appsafe

import androidx.compose.runtime.Stable

sealed class AppSafeIntent {
    @Stable
    object ShowAppSafeView : AppSafeIntent()
    @Stable
    data class FingerIsChecked(val isSelected:Boolean) : AppSafeIntent()
    @Stable
    data class GestureIsChecked(val isSelected:Boolean) : AppSafeIntent()
    @Stable
    object FingerOpenOrClose : AppSafeIntent()
    @Stable
    object GestureOpenOrClose : AppSafeIntent()
    @Stable
    object CanOpenFingerVerify : AppSafeIntent()
    @Stable
    object BackPressedDispatcher : AppSafeIntent()
    @Stable
    object OpenSystemSettingPage : AppSafeIntent()
}
