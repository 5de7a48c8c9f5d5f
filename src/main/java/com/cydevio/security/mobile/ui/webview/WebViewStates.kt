/*
 * Screen width in pixels; the default zero holds off building the web view.
 */
package com.cydevio.security.mobile.ui.webview

data class WebViewStates(val widthPixels: Int = 0)
