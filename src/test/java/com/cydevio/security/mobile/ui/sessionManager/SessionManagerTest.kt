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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import com.cydevio.security.mobile.ext.convertSecondToTimeFormat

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

    /** The list's refresh header spins forever: frames come only as the clock moves, which this does. */
    private fun waitAdvancing(done: () -> Boolean) =
        BoundState.waitFor { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); done() }

    @Test
    fun emptyListThenListDetailAndLogOut() {
        BoundState.bind(server)
        ShadowChoreographer.setPaused(true)
        val list = Robolectric.buildActivity(SessionListActivity::class.java).setup().get()
        waitAdvancing {
            list.viewModel.uiState.value.showEmptyView &&
                app.getString(R.string.no_session_data) in AppStartTest.texts(list.window.decorView)
        }
        LockSteps.settle()   // the screen sees the refresh end

        login("Mail")
        login("Wiki")
        list.viewModel.dispatch(SessionManagerIntent.BeginRefresh)   // what a pull sends
        waitAdvancing { AppStartTest.texts(list.window.decorView).count { it == "web" } == 2 }   // the agents

        LockSteps.clickableWith(list.window.decorView, "web")!!.config[SemanticsActions.OnClick].action!!.invoke()
        val detail = Robolectric.buildActivity(SessionDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        waitAdvancing { AppStartTest.texts(detail.window.decorView).let { "Mail" in it && it.any { t -> t.endsWith("秒") } } }
        val shown = AppStartTest.texts(detail.window.decorView)
        val shownAt = (0..600).firstOrNull { convertSecondToTimeFormat(7200L + it) in shown }   // from sessionTime 7200
        assertTrue(shown.toString(), shownAt != null)
        ShadowLooper.idleMainLooper(3050, TimeUnit.MILLISECONDS)
        assertTrue(convertSecondToTimeFormat(7200L + shownAt!! + 3) in AppStartTest.texts(detail.window.decorView))

        LockSteps.clickableWith(detail.window.decorView, app.getString(R.string.session_logout))!!
            .config[SemanticsActions.OnClick].action!!.invoke()
        waitAdvancing { detail.isFinishing && list.viewModel.uiState.value.sessionManagerList.size == 1 }
        assertEquals(listOf("Wiki"), server.state().sessions("1001").map { (it["accessApp"] as List<*>).let { a -> (a[0] as Map<*, *>)["name"] } })
    }
}
