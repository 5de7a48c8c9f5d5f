package com.cydevio.security.mobile.ui.main

import android.app.ActivityManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import cn.jpush.android.api.JPushInterface
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ui.auth.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PushAuthTest : MainScreenTestBase() {
    @Test
    fun pushRequestsAreApprovedOrDenied() {
        val main = startMain()
        // Each pair maps a button label to the server result it should leave: sure gives
        // confirmed, cancel gives denied.
        for ((label, result) in listOf(R.string.sure to "confirmed", R.string.cancel to "denied")) {
            val token = server.state().createAuthRequest("1001", "oa", "OA", "1")
            JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, 7, "OA login", "{\"token\":\"$token\"}")
            val intent = startedOf(main.get(), AuthActivity::class.java)!!
            assertEquals(token, intent.getStringExtra("authToken"))
            val auth = launch(AuthActivity::class.java, intent)
            // Waits for a non-empty title, the sign that the request has been loaded, before
            // pressing a button.
            assertTrue(idleUntil { auth.get().viewModel.uiState.value.authTitle.isNotEmpty() })
            press(auth.get(), auth.get().getString(label))
            assertTrue(idleUntil { auth.get().isFinishing })
            assertEquals(result, server.state().authResult(token))
        }
        // The system may list no running task: the push still opens the request.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(emptyList())
        val token = server.state().createAuthRequest("1001", "oa", "OA", "1")
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, 7, "OA login", "{\"token\":\"$token\"}")
        assertEquals(token, startedOf(main.get(), AuthActivity::class.java)!!.getStringExtra("authToken"))
    }
}
