/*
 * Drives a QR login from scan to confirmation. The test server creates an auth request for user
 * 1001, and ScanActivity's view model processes that request's login QR text. That must start
 * AuthActivity carrying the same token. Pressing the button labelled with R.string.sure must then
 * finish AuthActivity and leave the request marked confirmed on the server.
 */
package com.cydevio.security.mobile.ui.main

import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ScanType
import com.cydevio.security.mobile.ui.auth.AuthActivity
import com.cydevio.security.mobile.ui.scan.ScanActivity
import com.cydevio.security.mobile.ui.scan.ScanIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ScanLoginTest : MainScreenTestBase() {
    @Test
    fun scannedLoginQrIsConfirmed() {
        val main = startMain()
        // The token returned here is the one the login QR is built from, and it is what
        // AuthActivity must receive as authToken.
        val token = server.state().createAuthRequest("1001", "oa", "OA", "1")
        // Main's scan button opens ScanActivity(AUTH); the camera's analyzer hands it the login QR's text.
        val scan = launch(ScanActivity::class.java, Intent(main.get(), ScanActivity::class.java).putExtra("scanType", ScanType.AUTH))
        scan.get().viewModel.dispatch(ScanIntent.ProcessQrCode(ScanType.AUTH, server.loginQr(token)))
        val intent = startedOf(scan.get(), AuthActivity::class.java)!!
        assertEquals(token, intent.getStringExtra("authToken"))
        val auth = launch(AuthActivity::class.java, intent)
        assertTrue(idleUntil { auth.get().viewModel.uiState.value.authTitle.isNotEmpty() })
        press(auth.get(), auth.get().getString(R.string.sure))
        assertTrue(idleUntil { auth.get().isFinishing })
        assertEquals("confirmed", server.state().authResult(token))
    }
}
