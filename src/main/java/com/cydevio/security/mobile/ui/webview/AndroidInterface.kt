package com.cydevio.security.mobile.ui.webview

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * The page's JS object "cydevioWeb": a page calls cydevioWeb.close() to close the web view.
 */
class AndroidInterface {

    /**
     * Empty until setCloseBlock is called, so a close() from the page before then does nothing.
     */
    private var closeBlock: () -> Unit = {}

    fun setCloseBlock(block: () -> Unit) {
        closeBlock = block
    }

    // JS calls arrive on the bridge thread; the block runs on the main thread.
    @JavascriptInterface
    fun close() {
        Handler(Looper.getMainLooper()).post { closeBlock() }
    }
}
