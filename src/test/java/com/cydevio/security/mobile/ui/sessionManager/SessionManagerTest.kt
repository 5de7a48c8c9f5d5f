package com.cydevio.security.mobile.ui.sessionManager

import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.network.RetrofitClient
import com.cydevio.security.mobile.ui.BoundState
import com.cydevio.security.mobile.ui.protect.LockSteps
import com.cydevio.security.mobile.ui.splash.AppStartTest
import com.cydevio.standin.server.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/**
 * J17: with no web session the list shows its empty view; after two logins (requests the user confirmed) a
 * refresh lists both; a row opens the detail, whose duration counts on each second and which lists the visited
 * app; logging out there ends the session on the server and drops it from the list.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class])
class SessionManagerTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val server = StandInServer.start(0, 0)

    @After
    fun stop() = server.stop()

    private fun login(appName: String) = runBlocking {
        val token = server.state().createAuthRequest("1001", appName.lowercase(), appName, "")
        assertEquals(1000, RetrofitClient.httpService.checkToken(authToken = token, verify = "1", userId = "").status)
    }

    @Test
    fun emptyListThenListDetailAndLogOut() {
        BoundState.bind(server)
        val list = Robolectric.buildActivity(SessionListActivity::class.java).setup().get()
        BoundState.waitFor { app.getString(R.string.no_session_data) in AppStartTest.texts(list.window.decorView) }
        assertTrue(list.viewModel.uiState.value.showEmptyView)

        login("Mail")
        login("Wiki")
        list.viewModel.dispatch(SessionManagerIntent.BeginRefresh)   // what a pull sends
        BoundState.waitFor { list.viewModel.uiState.value.sessionManagerList.size == 2 }
        val first = list.viewModel.uiState.value.sessionManagerList[0]

        LockSteps.clickableWith(list.window.decorView, first.agent)!!.config[SemanticsActions.OnClick].action!!.invoke()
        val detail = Robolectric.buildActivity(SessionDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        LockSteps.settle()
        val shown = AppStartTest.texts(detail.window.decorView)
        assertTrue(shown.toString(), "Mail" in shown && "2时0分0秒" in shown)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue("2时0分2秒" in AppStartTest.texts(detail.window.decorView))

        LockSteps.clickableWith(detail.window.decorView, app.getString(R.string.session_logout))!!
            .config[SemanticsActions.OnClick].action!!.invoke()
        BoundState.waitFor { detail.isFinishing }
        LockSteps.settle()
        assertEquals(listOf("Wiki"), server.state().sessions("1001").map { (it["accessApp"] as List<*>).let { a -> (a[0] as Map<*, *>)["name"] } })
        assertEquals(1, list.viewModel.uiState.value.sessionManagerList.size)
    }
}
