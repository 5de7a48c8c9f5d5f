package com.cydevio.security.mobile.ui.appsafe

import android.hardware.biometrics.BiometricManager
import androidx.test.core.app.ApplicationProvider
import com.cydevio.security.App
import com.cydevio.security.ManifestStartRunner
import com.cydevio.security.NamedProcess
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.PropertiesInfo
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.ui.binduser.ComposeNodes
import com.cydevio.security.mobile.ui.gesture.GestureInitActivity
import com.cydevio.security.mobile.ui.gesture.GestureModifyActivity
import com.cydevio.security.mobile.ui.protect.LockSteps.draw
import com.cydevio.security.mobile.ui.protect.LockSteps.press
import com.cydevio.security.mobile.ui.protect.LockSteps.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

/**
 * The app-safety screen (Mine's "app safety") with the gesture lock on, on a device without
 * fingerprint hardware, so it shows no finger row. Modify gesture asks for the old pattern, then a
 * new one twice. Turning the gesture off (after confirming) leaves no unlock
 * type, erases the pattern and hides the back button; back then keeps the user on the screen.
 */
@RunWith(ManifestStartRunner::class)
@Config(shadows = [NamedProcess::class])
class AppSafeTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    @Test
    fun modifyTheGestureThenTurnItOffAndStay() {
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val set = Robolectric.buildActivity(GestureInitActivity::class.java).setup().get()
        settle()
        draw(set, 0, 1, 2, 5)
        draw(set, 0, 1, 2, 5)
        set.dataStoreUtil.savePropertiesInfo(PropertiesInfo(modifyPwd = "1"))

        val screen = Robolectric.buildActivity(AppSafeActivity::class.java).setup().get()
        settle()
        assertTrue(screen.viewModel.uiState.value.gestureChecked && screen.viewModel.uiState.value.modifyPasswordViewVisible)
        assertFalse(ComposeNodes.shows(screen, app.getString(R.string.finger_str)))   // no fingerprint hardware here

        val modify = Robolectric.buildActivity(GestureModifyActivity::class.java).setup().get()
        settle()
        assertEquals(app.getString(R.string.gesture_input_old), modify.tipTv.text.toString())
        draw(modify, 0, 1, 2, 5)
        draw(modify, 6, 7, 8, 5)
        draw(modify, 6, 7, 8, 5)
        assertEquals(app.getString(R.string.gesture_modify_success), modify.tipTv.text.toString())
        assertTrue(modify.isFinishing)

        screen.viewModel.dispatch(AppSafeIntent.GestureIsChecked(false))   // what its switch sends
        settle()
        press(screen, "customDialog", app.getString(R.string.sure))
        assertEquals(ProtectType.PROTECT_NONE.type, screen.dataStoreUtil.getProtectType())
        assertEquals("", screen.dataStoreUtil.getGesture())
        assertFalse(screen.viewModel.uiState.value.showBackButton)
        screen.onBackPressedDispatcher.onBackPressed()
        settle()
        assertFalse(screen.isFinishing)
    }
}
