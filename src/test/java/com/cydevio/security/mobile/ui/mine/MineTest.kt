package com.cydevio.security.mobile.ui.mine

import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ApplicationProvider
import com.cydevio.cytavio.sdk.ApiV1
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ui.BoundState
import com.cydevio.security.mobile.ui.active.ActiveActivity
import com.cydevio.security.mobile.ui.protect.LockSteps
import com.cydevio.security.mobile.ui.splash.AppStartTest
import com.cydevio.standin.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J18/J19 from "Mine": the bound user's profile is shown; "delete binding", once confirmed, deletes this device
 * on the server, wipes the local user and starts activation again.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class])
class MineTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val server = StandInServer.start(0, 0)

    @After
    fun stop() = server.stop()

    @Test
    fun profileShownThenDeleteBindingReactivates() {
        val store = BoundState.bind(server)
        val userId = store.getUserId()
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        BoundState.waitFor { "Alice" in AppStartTest.texts(mine.window.decorView) }
        assertTrue("1001" in AppStartTest.texts(mine.window.decorView))
        assertEquals(1, server.state().devices("1001").size)
        shadowOf(mine).clearNextStartedActivities()

        LockSteps.clickableWith(mine.window.decorView, app.getString(R.string.delete_bind))!!
            .config[SemanticsActions.OnClick].action!!.invoke()
        LockSteps.settle()
        LockSteps.press(mine, "customDialog", app.getString(R.string.sure))
        BoundState.waitFor { shadowOf(mine).peekNextStartedActivity() != null }

        assertEquals(ActiveActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)
        assertEquals(0, server.state().devices("1001").size)
        assertEquals("", store.getUserId())
        assertFalse(ApiV1.isUserInitialized(app, userId))
    }
}
