package com.cydevio.security.mobile.ui.devicesManager

import android.os.Build
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ui.active.ActiveActivity
import com.cydevio.security.mobile.ui.binduser.ActivationRun
import com.cydevio.security.mobile.ui.main.MainActivity
import com.cydevio.security.mobile.ui.protect.LockSteps
import com.cydevio.standin.server.bindOtherDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The device list (this device first), push off and on again for the other device, deleting the other
 * device, then deleting this one, which starts activation again. Each change is confirmed in the screen's dialog;
 * the intents are the ones its switch and swipe send.
 */
class DevicesManagerTest : ActivationRun() {

    @Test
    fun listPushDeleteOtherThenDeleteSelf() {
        next(bind(activateByQr(), "1001", "Passw0rd1"), MainActivity::class.java)
        // The second device is added after binding, so the list the screen loads holds both, with
        // this device at index 0.
        server.state().bindOtherDevice("1001", "OTHERDEVICE0001")
        val screen = Robolectric.buildActivity(DevicesManagerActivity::class.java).setup().get()
        val vm = screen.viewModel
        // takeIf yields true once two devices are listed and null until then; the later uses of
        // indexes 0 and 1 rely on this wait.
        waitFor { true.takeIf { vm.uiState.value.devicesList.size == 2 } }
        assertTrue(vm.uiState.value.devicesList[0].isSelf())
        assertEquals(listOf(Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, Build.MODEL),   // what this device sent
            vm.uiState.value.devicesList[0].run { listOf(brand, model, osversion, getRealName()) })
        assertEquals("OTHERDEVICE0001", vm.uiState.value.devicesList[1].uuid)
        // A function rather than a value, so each call reads the server's current record for the
        // other device after a change.
        val other = { server.state().devices("1001").single { it.deviceId == "OTHERDEVICE0001" } }

        fun confirm(intent: DevicesManagerIntent, done: () -> Boolean) {
            vm.dispatch(intent)
            LockSteps.settle()
            LockSteps.press(screen, "customDialog", app.getString(R.string.sure))
            // Pressing confirm does not update the list at once; waiting on done lets the request
            // finish before callers assert on the server.
            waitFor { true.takeIf { done() } }
        }
        // Index 1 is the other device; passing true turns its push off, so canPush() turning false
        // marks completion, and false turns it back on.
        confirm(DevicesManagerIntent.ShowPushDialog(true, 1)) { !vm.uiState.value.devicesList[1].canPush() }
        assertFalse(other().push)
        confirm(DevicesManagerIntent.ShowPushDialog(false, 1)) { vm.uiState.value.devicesList[1].canPush() }
        assertTrue(other().push)

        confirm(DevicesManagerIntent.ShowDeleteDialog(1)) { vm.uiState.value.devicesList.size == 1 }
        assertEquals(1, server.state().devices("1001").size)

        // Deleting index 0, this device, finishes the screen instead of shrinking the list, so the
        // wait is on isFinishing.
        confirm(DevicesManagerIntent.ShowDeleteDialog(0)) { screen.isFinishing }
        next(screen, ActiveActivity::class.java)
        assertEquals(0, server.state().devices("1001").size)
        // An empty user id shows that the local binding is wiped along with the server record.
        assertEquals("", AppDataStoreUtil(app).getUserId())
    }
}
