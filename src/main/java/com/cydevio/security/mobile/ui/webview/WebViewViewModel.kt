/*
 * Answers the width request by reading the injected display metrics and publishing their
 * widthPixels into the UI state, which the web view activity observes.
 */
package com.cydevio.security.mobile.ui.webview

import android.util.DisplayMetrics
import com.cydevio.security.mobile.ui.base.BaseViewModel
import org.koin.java.KoinJavaComponent

class WebViewViewModel : BaseViewModel<WebViewStates, WebViewIntent>() {
    private val displayMetrics by KoinJavaComponent.inject<DisplayMetrics>(DisplayMetrics::class.java)

    private fun getDevicesWidthPixels() {
        // The first positional argument of copy is widthPixels, the only field.
        sendUiState { copy(displayMetrics.widthPixels) }
    }

    override fun initUiState() = WebViewStates()

    override fun handlerUserIntent(intent: WebViewIntent) {
        when (intent) {
            is WebViewIntent.GetDevicesWidthPixels -> getDevicesWidthPixels()
        }
    }
}
