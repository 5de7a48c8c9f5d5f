package com.cydevio.security.mobile.ui.sdpBindUser

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.SdpChannel
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.isUserInit
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.protect.LockSteps
import com.cydevio.security.mobile.ui.splash.AppStartTest
import com.cydevio.security.mobile.ui.splash.SplashActivity
import com.cydevio.security.mobile.ui.splash.SplashIntent
import com.cydevio.standin.server.StandInServer
import com.cytavio.sdk.CydevioSDPManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/**
 * Binding on the SDP channel, the controller (the stand-in on loopback) offering employee activation
 * (11): the user types account and password and presses verify; the SDK activates over SPA, queries
 * the addresses and brings the tunnel up (the user has given VPN consent); on state 2 the screen binds
 * the IAM user (init/sdpActive, getUserInfo, cimsConfig) and MainActivity opens with that user. On the
 * next start Splash reconnects the tunnel with the saved addresses and goes on to MainActivity.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class, SdpChannel::class])
class SdpBindUserTest {

    @Test
    fun accountAndPasswordBindThroughTunnelToMain() {
        val server = StandInServer.start(0, 0)
        System.setProperty("sdp.ip_lookup_url", server.baseUrl() + "ip")
        // A null prepare result is what VpnService.prepare returns once consent is given, so the
        // tunnel can come up without a consent screen.
        ShadowVpnService.setPrepareResult(null)
        try {
            val app = ApplicationProvider.getApplicationContext<App>()
            AppStartTest.giveOwnCertificate(app)
            // What SdpInitActivity leaves: the endpoint set on the SDK and saved, the bind screen opened with the type.
            val endpoint = "127.0.0.1:" + server.udpPort()
            CydevioSDPManager.INSTANCE.setEndpoint(endpoint)
            val bindScreen = Robolectric.buildActivity(SdpBindUserActivity::class.java,
                Intent(app, SdpBindUserActivity::class.java).putExtra("sdpActiveType", 11)).setup()
            val bind = bindScreen.get()
            // Saved right after setup and before any input, so the store already holds the
            // endpoint when verify starts binding.
            bind.viewModel.dataStoreUtil.saveEndPoint(endpoint)
            LockSteps.settle()
            LockSteps.type(bind, app.getString(R.string.enter_userNo), "1001")
            LockSteps.type(bind, app.getString(R.string.enter_pwd), "Passw0rd1")
            LockSteps.click(bind, app.getString(R.string.verify))

            // started polls because activation, the address query and the tunnel run on the SDK's
            // threads rather than on the main looper.
            assertEquals(MainActivity::class.java.name, started(bind).component!!.className)
            val store = bind.viewModel.dataStoreUtil
            assertEquals("Alice", store.getUser().realname)
            assertTrue(store.isUserInit())
            // The first part of the saved SDP address pair holds the endpoint typed for the
            // controller.
            assertEquals(endpoint, store.getSdpAddress().first)
            assertTrue(server.state().mtdReports().isEmpty())   // the seed's hasMtd "0": no device report
            // The bind screen is torn down before Splash starts, so the next start has only what
            // was saved.
            bindScreen.pause().stop().destroy()

            // The next start: Splash stops the tunnel, then connects it again and opens MainActivity.
            val splash = Robolectric.buildActivity(SplashActivity::class.java,
                app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
            splash.viewModel.dispatch(SplashIntent.CheckIfLogin)
            assertEquals(MainActivity::class.java.name, started(splash).component!!.className)
        } finally {
            server.stop()
        }
    }

    companion object {
        /** The next screen [activity] starts, letting the SDK's threads and the main looper run meanwhile. */
        fun started(activity: android.app.Activity): Intent {
            // The loop ends as soon as a start is recorded or after 20 seconds; each pass drains
            // the main looper and sleeps 20 ms so background threads can post their results.
            // Peeking leaves the start queued, so the final nextStartedActivity consumes it.
            val deadline = System.currentTimeMillis() + 20_000
            while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return shadowOf(activity).nextStartedActivity
        }
    }
}
