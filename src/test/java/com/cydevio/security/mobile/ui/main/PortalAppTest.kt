/*
 * Follows an h5 portal entry from the main screen into WebViewActivity and back out. Dispatching
 * HandlerPortalItem must start WebViewActivity with the portal URL followed by a token query. The
 * page at that URL must greet the token's user, while an unknown token gets HTTP 403. Calling
 * close on the page's cydevioWeb bridge must then finish the activity.
 */
package com.cydevio.security.mobile.ui.main

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cydevio.security.mobile.ui.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(AndroidJUnit4::class)
class PortalAppTest : MainScreenTestBase() {
    /**
     * Searches a view tree depth-first for the first WebView, checking the view itself before its
     * children in index order; gives null when the tree holds none.
     */
    private fun View.webView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

    @Test
    fun portalAppOpensItsPageAndThePageClosesIt() {
        val main = startMain()
        val portal = main.get().viewModel.uiState.value.portalData.first { it.type == "h5" }
        // What the portal cell's click sends.
        main.get().viewModel.dispatch(MainIntent.HandlerPortalItem(portal))
        val intent = startedOf(main.get(), WebViewActivity::class.java)!!
        val url = intent.getStringExtra("webViewUrl")!!
        assertTrue(url, url.startsWith(portal.h5Url + "?token="))
        assertTrue(URL(url).readText().contains("Welcome, Alice"))   // the page the web view loads greets the token's user
        assertEquals(403, (URL(portal.h5Url + "?token=unknown").openConnection() as HttpURLConnection).responseCode)
        val web = launch(WebViewActivity::class.java, intent)
        var webView: WebView? = null
        assertTrue(idleUntil { web.get().window.decorView.webView().also { webView = it } != null })
        // The web view must have loaded exactly the URL from the starting intent, so the token
        // reaches the page unchanged.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // The page's script calls cydevioWeb.close().
        val bridge = shadowOf(webView).getJavascriptInterface("cydevioWeb")
        bridge.javaClass.getMethod("close").invoke(bridge)
        assertTrue(idleUntil { web.get().isFinishing })
    }
}
