/*
 * Intents of the web view screen, currently one singleton intent.
 */
package com.cydevio.security.mobile.ui.webview

sealed class WebViewIntent {
    object GetDevicesWidthPixels : WebViewIntent()
}
