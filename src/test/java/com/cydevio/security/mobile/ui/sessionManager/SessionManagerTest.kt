/*
 * Drives the session list and detail screens end to end against the test server that ActivationRun
 * provides: it binds account 1001, creates web logins through a server auth request plus a
 * checkToken call, then refreshes, opens and logs out of a session. Choreographer frames are
 * paused, so the screens move only as waitAdvancing advances the main looper clock. Each wait
 * checks both the view model's uiState and the texts drawn in the window. The duration checks
 * depend on convertSecondToTimeFormat producing the same strings the detail screen draws.
 */
package com.cydevio.security.mobile.ui.sessionManager

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.network.RetrofitClient
import com.cydevio.security.mobile.ui.binduser.ActivationRun
import com.cydevio.security.mobile.ui.binduser.ComposeNodes
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.splash.AppStartTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import com.cydevio.security.mobile.ext.convertSecondToTimeFormat

/**
 * With no web session the list shows its empty view; after two logins (requests the user confirmed) a
 * refresh lists both; a row opens the detail, which shows how and when the user logged in, whose duration counts
 * on each second from the session's age, and which lists the visited app; logging out there ends the session on the server and drops it from the list.
 */
class SessionManagerTest : ActivationRun() {

    /**
     * Creates an auth request for account 1001 and confirms it through checkToken with verify "1".
     * The status 1000 asserted here is the value these tests treat as success, so each call leaves
     * one more web session on the server.
     */
    private fun login(appName: String) = runBlocking {
        val token = server.state().createAuthRequest("1001", appName.lowercase(), appName, "1")
        assertEquals(1000, RetrofitClient.httpService.checkToken(authToken = token, verify = "1", userId = "").status)
    }

    /** The list's refresh header spins forever: frames come only as the clock moves, which this does. */
    private fun waitAdvancing(done: () -> Boolean) =
        waitFor { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); true.takeIf { done() } }

    @Test
    fun emptyListThenListDetailAndLogOut() {
        next(bind(activateByQr(), "1001", "Passw0rd1"), MainActivity::class.java)
        // With frames paused, drawing follows the clock that waitAdvancing moves in 10 ms steps.
        // This way the endlessly animating refresh header cannot keep the looper busy.
        ShadowChoreographer.setPaused(true)
        val list = Robolectric.buildActivity(SessionListActivity::class.java).setup().get()
        // The state flag and the drawn text are checked separately, because the state can change
        // before the screen has drawn it.
        waitAdvancing {
            list.viewModel.uiState.value.showEmptyView &&
                app.getString(R.string.no_session_data) in AppStartTest.texts(list.window.decorView)
        }
        // the refresh has ended on screen too: the header is back to "pull to refresh"
        waitAdvancing { "下拉可以刷新" in AppStartTest.texts(list.window.decorView) }

        login("Mail")
        login("Wiki")
        list.viewModel.dispatch(SessionManagerIntent.BeginRefresh)   // what a pull sends
        // Two logins should give exactly two rows. "web" is text that a row shows, and the next
        // step clicks on it.
        waitAdvancing { list.viewModel.uiState.value.sessionManagerList.size == 2 && "web" in AppStartTest.texts(list.window.decorView) }

        ComposeNodes.click(list, "web")
        // The detail is built from the very intent the list started, so it receives whatever
        // session the click put into it.
        val detail = Robolectric.buildActivity(SessionDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // Waits until the detail has loaded: the visited app name and a duration ending in the
        // seconds unit are both drawn.
        waitAdvancing { AppStartTest.texts(detail.window.decorView).let { "Mail" in it && it.any { t -> t.endsWith("秒") } } }
        val shown = AppStartTest.texts(detail.window.decorView)
        // Finds the age in seconds by formatting every value from 0 to 600 as the screen does and
        // taking the first one shown. For example, if the format of 4 is on screen, shownAt is 4.
        // A login older than 600 seconds would leave shownAt null.
        val shownAt = (0..600).firstOrNull { convertSecondToTimeFormat(it.toLong()) in shown }   // the age since login
        // Also requires the login method text "confirm" and a timestamp made of digit pairs in the
        // form dd/dd dd:dd.
        assertTrue(shown.toString(), shownAt != null && "confirm" in shown && shown.any { it.matches(Regex("\\d\\d/\\d\\d \\d\\d:\\d\\d")) })
        // 3050 ms is just over three seconds, so the counter must have ticked three times. For
        // example, 4 becomes the format of 7.
        ShadowLooper.idleMainLooper(3050, TimeUnit.MILLISECONDS)
        assertTrue(convertSecondToTimeFormat(shownAt!! + 3L) in AppStartTest.texts(detail.window.decorView))

        ComposeNodes.click(detail, app.getString(R.string.session_logout))
        // Logging out must finish the detail, and the list must drop to the one remaining session.
        waitAdvancing { detail.isFinishing && list.viewModel.uiState.value.sessionManagerList.size == 1 }
        // On the server only the Wiki login survives. The app name is read from the first entry of
        // each session's accessApp list.
        assertEquals(listOf("Wiki"), server.state().sessions("1001").map { (it["accessApp"] as List<*>).let { a -> (a[0] as Map<*, *>)["name"] } })
    }
}
