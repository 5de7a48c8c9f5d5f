package com.cydevio.security.mobile.ui.devicesManager

import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ui.BoundState
import com.cydevio.security.mobile.ui.active.ActiveActivity
import com.cydevio.security.mobile.ui.protect.LockSteps
import com.cydevio.standin.server.StandInServer
import com.cydevio.standin.server.bindOtherDevice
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
 * J16: the device list (this device first), push off and on again for the other device, deleting the other
 * device, then deleting this one, which starts activation again. Each change is confirmed in the screen's dialog;
 * the intents are the ones its switch and swipe send.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class])
class DevicesManagerTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val server = StandInServer.start(0, 0)

    @After
    fun stop() = server.stop()

    @Test
    fun listPushDeleteOtherThenDeleteSelf() {
        val store = BoundState.bind(server)
        server.state().bindOtherDevice("1001", "OTHERDEVICE0001")
        val screen = Robolectric.buildActivity(DevicesManagerActivity::class.java).setup().get()
        val vm = screen.viewModel
        BoundState.waitFor { vm.uiState.value.devicesList.size == 2 }
        assertTrue(vm.uiState.value.devicesList[0].isSelf)
        assertEquals("OTHERDEVICE0001", vm.uiState.value.devicesList[1].uuid)
        val other = { server.state().devices("1001").single { it.deviceId == "OTHERDEVICE0001" } }

        fun confirm(intent: DevicesManagerIntent, done: () -> Boolean) {
            vm.dispatch(intent)
            LockSteps.settle()
            LockSteps.press(screen, "customDialog", app.getString(R.string.sure))
            BoundState.waitFor(done)
        }
        confirm(DevicesManagerIntent.ShowPushDialog(true, 1)) { !vm.uiState.value.devicesList[1].canPush() }
        assertFalse(other().push)
        confirm(DevicesManagerIntent.ShowPushDialog(false, 1)) { vm.uiState.value.devicesList[1].canPush() }
        assertTrue(other().push)

        confirm(DevicesManagerIntent.ShowDeleteDialog(1)) { vm.uiState.value.devicesList.size == 1 }
        assertEquals(1, server.state().devices("1001").size)

        shadowOf(screen).clearNextStartedActivities()
        confirm(DevicesManagerIntent.ShowDeleteDialog(0)) { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(ActiveActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(0, server.state().devices("1001").size)
        assertEquals("", store.getUserId())
    }
}
