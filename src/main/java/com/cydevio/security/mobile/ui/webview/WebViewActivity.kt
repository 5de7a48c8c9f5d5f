/*
 * Shows a titled page made of a Compose action bar above an inflated layout whose frame hosts an
 * AgentWeb browser. On creation it asks the view model for the screen width. initState watches
 * that width and, once it is positive, builds the browser into the frame at that width, loads the
 * url extra and exposes a JavaScript object as cydevioWeb. The Compose update block gives that
 * object a callback that finishes the activity. Pause, resume and destroy are passed to the
 * browser's lifecycle once it exists.
 */
package com.cydevio.security.mobile.ui.webview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.just.agentweb.AgentWeb
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.ActionBar
import com.cydevio.security.mobile.ext.bindExtra
import com.cydevio.security.mobile.ext.observeState
import com.cydevio.security.mobile.ui.base.BaseActivity

class WebViewActivity : BaseActivity<WebViewViewModel>() {

    private val title by bindExtra<String>("webViewTitle")
    private val url by bindExtra<String>("webViewUrl")
    /**
     * Assigned only in the AndroidView factory, and createAgentWeb reads it, so the factory must
     * have run before a positive width arrives.
     */
    private lateinit var webContent: FrameLayout
    /**
     * Stays null until a positive width arrives, so the lifecycle overrides use null-checked
     * calls.
     */
    private var mAgentWeb: AgentWeb? = null
    /**
     * One lazily made instance is both exposed to the page and given the close block, so both
     * refer to the same object.
     */
    private val androidInterface by lazy { AndroidInterface() }

    private fun createAgentWeb(width: Int) {
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(webContent, FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .createAgentWeb()
            .ready()
            .go(url)
            .apply { getJsInterfaceHolder().addJavaObject("cydevioWeb", androidInterface) }

    }


    @Composable
    override fun InitView() {
        Column(modifier = Modifier) {
            ActionBar(titleColor = R.color.c_333333, actionTitle = title) { handlerActionBarDefaultLeftClick(it) }
            AndroidView(factory = { context ->
                val view = LayoutInflater.from(this@WebViewActivity)
                    .inflate(R.layout.activity_web_view, null)
                webContent =
                    view.findViewById<FrameLayout>(R.id.webContent)!!
                return@AndroidView view
            }, modifier = Modifier.fillMaxSize(), update = {
                androidInterface.setCloseBlock {
                    finish()
                }
            })
        }

    }

    override fun initState() {
        // The web view is only built once the screen width is known
        viewModel.uiState.observeState(
            this,
            WebViewStates::widthPixels
        ) { state ->
            if (state > 0) {
                createAgentWeb(state)
            }
        }
    }

    override fun onCreateEvent() = viewModel.dispatch(WebViewIntent.GetDevicesWidthPixels)


    /**
     * The browser's lifecycle is told before the superclass call, and nothing is forwarded while
     * no browser exists.
     */
    override fun onPause() {
        mAgentWeb?.getWebLifeCycle()?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.getWebLifeCycle()?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        mAgentWeb?.getWebLifeCycle()?.onDestroy()
        super.onDestroy()
    }
}
