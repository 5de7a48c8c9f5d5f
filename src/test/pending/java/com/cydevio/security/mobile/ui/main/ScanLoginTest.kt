package com.cydevio.security.mobile.ui.main

import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cydevio.security.mobile.bean.CheckTokenType
import com.cydevio.security.mobile.ui.auth.AuthActivity
import com.cydevio.security.mobile.ui.auth.AuthIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ScanLoginTest : MainScreenTestBase() {
    @Test
    fun scannedLoginQrIsConfirmed() {
        val main = startMain()
        val token = server.state().createAuthRequest("1001", "oa", "OA", "1")
        // ScanActivity(AUTH) hands the login QR's authcode on as authToken.
        val authcode = server.loginQr(token).substringAfter("authcode=")
        val auth = launch(AuthActivity::class.java, Intent(main.get(), AuthActivity::class.java).putExtra("authToken", authcode))
        assertTrue(idleUntil { auth.get().viewModel.uiState.value.authTitle.isNotEmpty() })
        auth.get().viewModel.dispatch(AuthIntent.CheckToken(CheckTokenType.CONFIRM))
        assertTrue(idleUntil { auth.get().isFinishing })
        assertEquals("confirmed", server.state().authResult(token))
    }
}
