package com.cydevio.security.mobile.ui.base

import androidx.test.core.app.ApplicationProvider
import com.cydevio.cytavio.sdk.ApiV1
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.mobile.ui.BoundState
import com.cydevio.security.mobile.ui.active.ActiveActivity
import com.cydevio.security.mobile.ui.mine.MineActivity
import com.cydevio.standin.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J19 key expiry: an administrator unbinds the device; the next call (Mine's user reload) is answered 9008, and
 * the app deactivates the SDK user, wipes the stored user and starts activation again.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class])
class KeyExpiryTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val server = StandInServer.start(0, 0)

    @After
    fun stop() = server.stop()

    @Test
    fun keyExpiryWipesAndReactivates() {
        val store = BoundState.bind(server)
        val userId = store.getUserId()
        server.state().removeDevice(server.state().devices("1001")[0].deviceId)

        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        BoundState.waitFor { shadowOf(mine).peekNextStartedActivity() != null }

        assertEquals(ActiveActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)
        assertEquals("", store.getUserId())
        assertFalse(ApiV1.isUserInitialized(app, userId))
    }
}
