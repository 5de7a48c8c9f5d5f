package com.cydevio.security.mobile.ui.main

import androidx.test.ext.junit.runners.AndroidJUnit4
import cn.jpush.android.api.JPushInterface
import com.cydevio.security.mobile.bean.CheckTokenType
import com.cydevio.security.mobile.ui.auth.AuthActivity
import com.cydevio.security.mobile.ui.auth.AuthIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PushAuthTest : MainScreenTestBase() {
    @Test
    fun pushRequestsAreApprovedOrDenied() {
        val main = startMain()
        for ((type, result) in listOf(CheckTokenType.CONFIRM to "confirmed", CheckTokenType.CANCEL to "denied")) {
            val token = server.state().createAuthRequest("1001", "oa", "OA", "1")
            JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, 7, "OA login", "{\"token\":\"$token\"}")
            val intent = startedOf(main.get(), AuthActivity::class.java)!!
            assertEquals(token, intent.getStringExtra("authToken"))
            val auth = launch(AuthActivity::class.java, intent)
            assertTrue(idleUntil { auth.get().viewModel.uiState.value.authTitle.isNotEmpty() })
            auth.get().viewModel.dispatch(AuthIntent.CheckToken(type))
            assertTrue(idleUntil { auth.get().isFinishing })
            assertEquals(result, server.state().authResult(token))
        }
    }
}
