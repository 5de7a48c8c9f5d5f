package com.cydevio.security.mobile.ui.sdpInit

import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.SdpChannel
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ui.protect.LockSteps
import com.cydevio.security.mobile.ui.sdpBindUser.SdpBindUserActivity
import com.cydevio.security.mobile.ui.splash.AppStartTest
import com.cydevio.security.mobile.ui.splash.SplashActivity
import com.cydevio.security.mobile.ui.splash.SplashIntent
import com.cydevio.standin.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * On the SDP channel: a device that is not activated goes from Splash (behind its signature
 * check) to SdpInitActivity; the user types the controller's address (the stand-in on loopback) and
 * presses next; the controller's activation type is read over SPA and the bind screen opens with it.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class, SdpChannel::class])
class SdpInitTest {

    private fun sdpInitScreen(): SdpInitActivity {
        val app = ApplicationProvider.getApplicationContext<App>()
        AppStartTest.giveOwnCertificate(app)
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        splash.viewModel.dispatch(SplashIntent.CheckIfLogin)
        LockSteps.settle()
        // With no user bound, Splash's next started intent is the one for SdpInitActivity, which
        // is built directly.
        return Robolectric.buildActivity(SdpInitActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    @Test
    fun typedEndpointReadsActiveTypeAndOpensBind() {
        val server = StandInServer.start(0, 0)
        try {
            val init = sdpInitScreen()
            val endpoint = "127.0.0.1:" + server.udpPort()
            // The field is found by its current text, the default address from the UI state, and
            // that text is replaced with the endpoint.
            LockSteps.type(init, init.viewModel.uiState.value.ip, endpoint)   // replaces the default address
            LockSteps.click(init, "下一步")
            val deadline = System.currentTimeMillis() + 20_000
            // Same polling as started in SdpBindUserTest: drain the main looper, sleep 20 ms and
            // give up after 20 seconds, peeking so the start stays queued.
            while (shadowOf(init).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            val bind = shadowOf(init).nextStartedActivity
            assertEquals(SdpBindUserActivity::class.java.name, bind.component!!.className)
            // The bind screen receives the server's sdp_authtype as an int; 0 is only the
            // getIntExtra default for a missing extra.
            assertEquals(server.state().config("sdp_authtype").toInt(), bind.getIntExtra("sdpActiveType", 0))
            // The typed endpoint is also saved in the data store when the type is read.
            assertEquals(endpoint, init.viewModel.dataStoreUtil.getEndPoint())
        } finally {
            server.stop()
        }
    }

    /** With the address cleared the next button does nothing, and the view model asks for one without a request. */
    @Test
    fun emptyEndpointIsRefused() {
        val init = sdpInitScreen()
        LockSteps.type(init, init.viewModel.uiState.value.ip, "")
        LockSteps.click(init, "下一步")
        // No toast after the click shows the button did nothing; dispatching the intent directly
        // reaches the view model's own check.
        assertNull(ShadowToast.getLatestToast())
        init.viewModel.dispatch(SdpInitIntent.SdpGetActiveType)
        LockSteps.settle()
        // The toast uses a custom view, so its text is read from the toastTv view inside it.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toastTv)!!.text
        assertEquals(init.getString(R.string.setting_sdp_address), toast)
        assertNull(shadowOf(init).nextStartedActivity)
        // The stored endpoint stays empty, so the refused request saved nothing.
        assertEquals("", init.viewModel.dataStoreUtil.getEndPoint())
    }
}
