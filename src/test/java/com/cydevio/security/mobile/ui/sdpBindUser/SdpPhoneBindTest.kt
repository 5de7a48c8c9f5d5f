package com.cydevio.security.mobile.ui.sdpBindUser

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.SdpChannel
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.protect.LockSteps
import com.cydevio.security.mobile.ui.sdpBindUser.SdpBindUserTest.Companion.started
import com.cydevio.standin.server.StandInServer
import com.cytavio.sdk.CydevioSDPManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService
import java.util.concurrent.TimeUnit

/**
 * SDP binding's phone branch, the controller's default type (3): the account only, then the SMS code typed in
 * the password row; the app asks for the code with a random password and activates with the code.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class, SdpChannel::class])
class SdpPhoneBindTest {

    @Test
    fun smsCodeBindsToMain() {
        val server = StandInServer.start(0, 0)
        System.setProperty("sdp.ip_lookup_url", server.baseUrl() + "ip")
        ShadowVpnService.setPrepareResult(null)
        try {
            val app = ApplicationProvider.getApplicationContext<App>()
            CydevioSDPManager.INSTANCE.setEndpoint("127.0.0.1:" + server.udpPort())
            val bind = Robolectric.buildActivity(SdpBindUserActivity::class.java,
                Intent(app, SdpBindUserActivity::class.java).putExtra("sdpActiveType", 3)).setup().get()
            LockSteps.settle()
            LockSteps.type(bind, app.getString(R.string.enter_userNo), "1001")
            LockSteps.click(bind, app.getString(R.string.getVerifyCode))
            val deadline = System.currentTimeMillis() + 20_000
            // settle drains main-thread work between 20 ms sleeps; after 20 seconds the loop gives
            // up and the assertions below report the failure.
            while (bind.viewModel.codeToken == null && System.currentTimeMillis() < deadline) {
                LockSteps.settle()
                Thread.sleep(20)
            }
            // The 60-second resend lock: the button counts down disabled, then offers a new code.
            val button = bind.viewModel.uiState
            // The resend text is a format template; replacing %d with \d+ turns it into a pattern,
            // so a template ending in "%ds" matches "60s" or "3s".
            assertTrue(!button.value.verifyCodeTvEnabled && button.value.verifyCodeTvText.matches(Regex(app.getString(R.string.resendVerifyCode).replace("%d", "\\d+"))))
            // Advancing the main looper's clock by 61 seconds runs past the 60-second lock, after
            // which the button is enabled and shows its plain label again.
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
            assertTrue(button.value.verifyCodeTvEnabled && button.value.verifyCodeTvText == app.getString(R.string.getVerifyCode))
            // The password row's hint is the verify-code template filled with the message word,
            // which is how LockSteps.type finds that field.
            val hint = app.getString(R.string.enter_verifyCode).format(app.getString(R.string.message))
            // !! makes the test fail here if the server holds no code for 1001.
            LockSteps.type(bind, hint, server.state().lastCode("1001")!!)
            LockSteps.click(bind, app.getString(R.string.verify))
            assertEquals(MainActivity::class.java.name, started(bind).component!!.className)
            assertEquals("Alice", bind.viewModel.dataStoreUtil.getUser().realname)
        } finally {
            server.stop()
        }
    }
}
