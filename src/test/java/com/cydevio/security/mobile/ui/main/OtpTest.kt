/*
 * Starts the main screen and checks two things: a non-zero OTP delay time has been stored, and the
 * six-digit code the screen shows is accepted by the test server for user 1001.
 */
package com.cydevio.security.mobile.ui.main

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class OtpTest : MainScreenTestBase() {
    @Test
    fun otpShownIsTheUsersTotpAtServerTime() {
        val main = startMain()
        assertTrue(main.get().dataStoreUtil.getOtpDelayTime() != 0L)
        val otp = main.get().viewModel.uiState.value.otpNumber
        assertEquals(6, otp.length)
        assertTrue(server.state().verifyOtp("1001", otp))
    }
}
